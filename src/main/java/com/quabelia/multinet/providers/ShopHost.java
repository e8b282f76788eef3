package com.quabelia.multinet.providers;

import com.quabelia.multinet.core.MNSession;

/**
 * The game-room cookies provider: asks the server for a cookie of a game room
 * (com.quabelia.mn.grc "g<room id>:<key>"); the answer comes to CookieRetrievalListener.
 */
public final class ShopHost {
    private final MNSession session;
    private final CookieRetrievalListener listener;

    public ShopHost(MNSession session) {
        this.session = session;
        this.listener = new CookieRetrievalListener(this, session);
    }

    public void shutdown() {
        listener.close();
    }

    public void reqGameRoomCookie(int roomId, int key) {
        // Example: room 12 and key 3 give "g12:3".
        session.sendPluginMessage("com.quabelia.mn.grc", "g" + roomId + ":" + key);
    }
}
