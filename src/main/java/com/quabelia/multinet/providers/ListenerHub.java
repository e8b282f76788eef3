package com.quabelia.multinet.providers;

import com.quabelia.multinet.core.MNSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners (ShopFacade adds them) when it shuts down.
 */
final class ListenerHub {
    final List<Shutdownable> listeners = new ArrayList<Shutdownable>();

    ListenerHub(MNSession bus) {
    }

    synchronized void shutdown() {
        // A copy is walked so that a listener's shutdown can change the list without a
        // ConcurrentModificationException.
        for (Shutdownable listener : new ArrayList<Shutdownable>(listeners)) {
            listener.shutdown();
        }
        // Cleared afterwards, so a second shutdown calls nobody.
        listeners.clear();
    }
}
