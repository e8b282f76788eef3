/*
 * Exposes a ListenerHub built on the given session: shutdown delegates to the hub under this
 * object's lock, and listeners go straight into or out of the hub's list.
 */
package com.quabelia.multinet.providers;

import com.quabelia.multinet.core.MNSession;

/* Public wrapper around ListenerHub
 */
public final class ShopFacade {
    private ListenerHub hub;

    public ShopFacade(MNSession bus) {
        this.hub = new ListenerHub(bus);
    }

    public final synchronized void shutdown() {
        hub.shutdown();
    }

    public final void addListener(Shutdownable listener) {
        hub.listeners.add(listener);
    }

    public final void removeListener(Shutdownable listener) {
        hub.listeners.remove(listener);
    }
}
