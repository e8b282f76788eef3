/*
 * Listener that receives a profile info together with its profile result.
 */
package com.quabelia.multinet.core;

public interface ResultListener {
    public void deliver(ProfileInfo profileInfo, ProfileResult profileResult);
}
