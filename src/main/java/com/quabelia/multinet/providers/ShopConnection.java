package com.quabelia.multinet.providers;

import com.quabelia.multinet.core.MNSession;

/**
 * A provider bound to the session until close (SessionHandle); nothing in the present code tells
 * what it provides.
 */
final class ShopConnection {
    ShopConnection(MNSession bus) {
    }

    void close() {
    }
}
