/*
 * Base session handler for score messages. When enabled, it parses a "place:score" payload from a
 * known sender and hands the sender and score to the subclass through onRankUpdate. Subclasses
 * control the enabled flag and the comparator, which start as false and null. The constructor does
 * not register with the session.
 */
package com.quabelia.multinet.providers;

import com.quabelia.multinet.GameMessage;
import com.quabelia.multinet.core.ListenerList;
import com.quabelia.multinet.core.MNSession;
import com.quabelia.multinet.core.SessionEventHandler;
import com.quabelia.multinet.core.UrlEncoder;

import java.util.Comparator;

abstract class ScoreListener extends SessionEventHandler {
    protected MNSession bus;
    private ListenerList listeners;
    private long lastScore;
    protected boolean enabled;
    protected Comparator comparator;

    public ScoreListener(MNSession vBus) {
        this.bus = vBus;
        this.listeners = new ListenerList();
        this.comparator = null;
        this.enabled = false;
        this.lastScore = 0;
    }

    /**
     * Fetches each listener by index between beginIteration and endIteration, and endIteration
     * runs in finally.
     */
    protected final void clearListeners() {
        this.listeners.beginIteration();
        try {
            int count = this.listeners.size();
            for (int i = 0; i < count; i++) {
                this.listeners.get(i);
            }
        } finally {
            this.listeners.endIteration();
        }
    }

    public abstract void onRankUpdate(GameMessage gameMessage, long j);

    @Override
    public final void onMessage(String command, String payload, GameMessage who) {
        // Needs a sender, unlike the other listeners here, and the "com.quabelia.mn.ps1" command.
        if (this.enabled && who != null && command.equals("com.quabelia.mn.ps1")) {
            // Exactly two colon-separated fields are needed, so "3:1500" passes with place 3 and
            // score 1500 while "3:1500:x" is ignored.
            String[] args = payload.split(":");
            if (args.length == 2) {
                // The place must parse but is only checked, not passed on. A null from either
                // parser drops the message.
                Integer place = UrlEncoder.parseInteger(args[0]);
                if (place != null) {
                    Long scoreValue = UrlEncoder.parseLong(args[1]);
                    if (scoreValue != null) {
                        onRankUpdate(who, scoreValue.longValue());
                    }
                }
            }
        }
    }
}
