/*
 * Keeps a set of robot ids taken from "com.quabelia.mn.robotscore" messages that begin with
 * "irobot:". An id is added when such a message arrives and removed when the matching player
 * leaves. The whole set is cleared when a network change finds the session offline. Every handler
 * and close() is synchronized on the tracker, so they never interleave.
 */
package com.quabelia.multinet.providers;

import com.quabelia.multinet.GameMessage;
import com.quabelia.multinet.core.MNSession;
import com.quabelia.multinet.core.SessionEventHandler;

import java.util.HashSet;

final class RobotScoreTracker extends SessionEventHandler {
    private static final int prefixLength;
    private MNSession bus;
    private HashSet robotIds;

    static {
        // Length of the prefix, used to cut it off before the id is read.
        prefixLength = "irobot:".length();
    }

    public RobotScoreTracker(MNSession vBus) {
        this.bus = vBus;
        this.robotIds = new HashSet();
        vBus.addEventHandler(this);
    }

    public final synchronized void close() {
        this.bus.removeEventHandler(this);
        this.robotIds = null;
    }

    @Override
    public final synchronized void onPlayerLeft(GameMessage who) {
        // Removes the player's b value boxed as an Integer, and a value not in the set changes
        // nothing.
        this.robotIds.remove(new Integer(who.b));
    }

    @Override
    public final synchronized void onNetworkChanged(int newLevel, int oldLevel) {
        if (!this.bus.isOnline()) {
            this.robotIds.clear();
        }
    }

    @Override
    public final synchronized void onMessage(String command, String payload, GameMessage who) {
        if (command.equals("com.quabelia.mn.robotscore")) {
            if (payload.startsWith("irobot:")) {
                // The id runs up to the next ':' or to the end
                String robotString = payload.substring(prefixLength);
                // 58 is the char code of ':', so "irobot:42:7" yields "42".
                int end = robotString.indexOf(58);
                if (end >= 0) {
                    robotString = robotString.substring(0, end);
                }
                try {
                    // A non-numeric id is skipped silently, and an id already in the set leaves it
                    // unchanged.
                    this.robotIds.add(new Integer(Integer.parseInt(robotString)));
                } catch (NumberFormatException e) {
                }
            }
        }
    }
}
