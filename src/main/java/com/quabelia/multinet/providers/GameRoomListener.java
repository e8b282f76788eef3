/*
 * Acts on sender-less "com.quabelia.mn.guc" messages whose first char is 'g', 'd' or 'p'. The
 * fields after it must be a number, a zero status and an "s" or "e" result. A message that passes
 * walks the listener list, fetching each entry by index. The 'g' branch and the shared 'd'/'p'
 * branch apply the same checks in the same order.
 */
package com.quabelia.multinet.providers;

import com.quabelia.multinet.GameMessage;
import com.quabelia.multinet.core.ListenerList;
import com.quabelia.multinet.core.MNSession;
import com.quabelia.multinet.core.SessionEventHandler;

/**
 * Watches "com.quabelia.mn.guc" messages. Registered on construction and unregistered by close().
 */
final class GameRoomListener extends SessionEventHandler {
    private GameRoomHolder room;
    private MNSession bus;
    private ListenerList listeners;

    public GameRoomListener(GameRoomHolder vRoom, MNSession vBus) {
        this.room = vRoom;
        this.bus = vBus;
        this.listeners = new ListenerList();
        vBus.addEventHandler(this);
    }

    /**
     * Unregisters first, then drops the session and list references.
     */
    public final synchronized void close() {
        this.bus.removeEventHandler(this);
        this.bus = null;
        this.listeners = null;
    }

    @Override
    public final void onMessage(String command, String payload, GameMessage who) {
        if (who == null && command.equals("com.quabelia.mn.guc") && payload.length() != 0) {
            char cmd = payload.charAt(0);
            // With limit 4, "g5:0:s" splits into 5, 0 and s. At least three fields are required
            // below, and a fourth field keeps any later colons.
            String[] args = payload.substring(1).split(":", 4);
            // 'd' and 'p' share this branch and 'g' takes the else branch, while every other
            // letter returns here.
            if (cmd != 'g') {
                if (cmd != 'd' && cmd != 'p') {
                    return;
                }
                if (args.length >= 3) {
                    try {
                        // The first field is parsed only to reject a non-numeric value, and its
                        // number is not kept.
                        Integer.parseInt(args[0]);
                        // A non-zero second field ends handling, and so does a parse failure on
                        // either of the first two fields.
                        if (Integer.parseInt(args[1]) != 0) {
                            return;
                        }
                    } catch (NumberFormatException e) {
                        return;
                    }
                    // Only "s" or "e" as the third field leads to a pass over the listeners, and
                    // any other value does nothing.
                    if (args[2].equals("s")) {
                        // endIteration sits in finally, so the bracket is closed even if a get
                        // throws.
                        this.listeners.beginIteration();
                        try {
                            int count = this.listeners.size();
                            for (int i = 0; i < count; i++) {
                                this.listeners.get(i);
                            }
                        } finally {
                            this.listeners.endIteration();
                        }
                    } else if (args[2].equals("e")) {
                        this.listeners.beginIteration();
                        try {
                            int count2 = this.listeners.size();
                            for (int i2 = 0; i2 < count2; i2++) {
                                this.listeners.get(i2);
                            }
                        } finally {
                            this.listeners.endIteration();
                        }
                    }
                }
            } else if (args.length >= 3) {
                try {
                    Integer.parseInt(args[0]);
                    if (Integer.parseInt(args[1]) != 0) {
                        return;
                    }
                } catch (NumberFormatException e2) {
                    return;
                }
                if (args[2].equals("s")) {
                    this.listeners.beginIteration();
                    try {
                        int count3 = this.listeners.size();
                        for (int i3 = 0; i3 < count3; i3++) {
                            this.listeners.get(i3);
                        }
                    } finally {
                        this.listeners.endIteration();
                    }
                } else if (args[2].equals("e")) {
                    this.listeners.beginIteration();
                    try {
                        int count4 = this.listeners.size();
                        for (int i4 = 0; i4 < count4; i4++) {
                            this.listeners.get(i4);
                        }
                    } finally {
                        this.listeners.endIteration();
                    }
                }
            }
        }
    }
}
