/*
 * Contract for objects released through one shutdown call.
 */
package com.quabelia.multinet.providers;

public interface Shutdownable {
    void shutdown();
}
