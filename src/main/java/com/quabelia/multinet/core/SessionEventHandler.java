package com.quabelia.multinet.core;

import com.quabelia.multinet.ErrorDetails;
import com.quabelia.multinet.GameMessage;
import com.quabelia.multinet.MNGameParams;

/**
 * Receives the events of an MNSession, on the main thread; every event does nothing until it is
 * overridden. Some events have more than one name, and MNSession calls each of them.
 */
public abstract class SessionEventHandler {
    /** The session's status changed (MNSession.MN_OFFLINE, MN_CONNECTING, MN_LOGGEDIN). */
    public void sessionStatusChanged(int newStatus, int oldStatus) {
    }

    /** The same event as sessionStatusChanged. */
    public void onNetworkChanged(int newStatus, int oldStatus) {
    }

    /** The same event as sessionStatusChanged, the old status first. */
    public void onStateChange(int oldStatus, int newStatus) {
    }

    /** The logged-in user changed; 0 when nobody is logged in. */
    public void onSync(long userId) {
    }

    /** The same event as onSync. */
    public void setUserId(long userId) {
    }

    /** A plugin message; the sender is null when it comes from the server itself. */
    public void onMessage(String plugin, String payload, GameMessage sender) {
    }

    /** A player left the game room. */
    public void onPlayerLeft(GameMessage player) {
    }

    /**
     * Empty, like every event here. ScoreTracker overrides it to start a ranking from empty.
     */
    public void doStartGameWithParams(MNGameParams params) {
    }

    /**
     * ScoreTracker stops tracking on this and on doCancelGame alike.
     */
    public void doFinishGame() {
    }

    public void doCancelGame() {
    }

    /**
     * Every error reaches handlers only through this; ignoring it is the default.
     */
    public void errorOccurred(ErrorDetails error) {
    }
}
