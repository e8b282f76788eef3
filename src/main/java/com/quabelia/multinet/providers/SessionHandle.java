/*
 * Wraps a ShopConnection built on the session. close() closes it and clears the field, so a second
 * close() throws NullPointerException.
 */
package com.quabelia.multinet.providers;

import com.quabelia.multinet.core.MNSession;

public final class SessionHandle {
    private ShopConnection session;

    public SessionHandle(MNSession vBus) {
        this.session = new ShopConnection(vBus);
    }

    public final synchronized void close() {
        this.session.close();
        this.session = null;
    }
}
