package com.quabelia.multinet.providers;

import com.quabelia.multinet.core.MNSession;

/* Owns the handler for store messages of a session
 */
public final class MNServerInfoProvider {
    private final ShopMessageHandler handler;

    public MNServerInfoProvider(MNSession bus) {
        this.handler = new ShopMessageHandler(this, bus);
    }

    /**
     * Stops the handler from receiving bus messages and clears its listeners.
     */
    public final synchronized void shutdown() {
        // Synchronized on the provider, so shutdown calls from different threads run one at a
        // time.
        handler.shutdown();
    }
}
