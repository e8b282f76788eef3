/*
 * Callback contract with separate notifications for the primary and the secondary side.
 */
package com.quabelia.multinet.core;

public interface ProfileCallbacks {
    public void notifyPrimary();

    public void notifySecondary();
}
