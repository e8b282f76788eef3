/*
 * Owns a GameRoomListener built on the session. After close() the field is null, so a second
 * close() throws NullPointerException.
 */
package com.quabelia.multinet.providers;

import com.quabelia.multinet.core.MNSession;

public final class GameRoomHolder {
    private GameRoomListener listener;

    public GameRoomHolder(MNSession vBus) {
        this.listener = new GameRoomListener(this, vBus);
    }

    public final synchronized void close() {
        this.listener.close();
        this.listener = null;
    }
}
