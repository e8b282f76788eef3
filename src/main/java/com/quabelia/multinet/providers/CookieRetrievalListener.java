/*
 * Registers itself with the session in the constructor and unregisters in close(). It acts only on
 * sender-less 'g' replies, reading from each one a request id, a parameter index, a status and a
 * result letter.
 */
package com.quabelia.multinet.providers;

import com.quabelia.multinet.GameMessage;
import com.quabelia.multinet.core.ListenerList;
import com.quabelia.multinet.core.MNSession;
import com.quabelia.multinet.core.SessionEventHandler;

/**
 * Turns "com.quabelia.mn.grc" replies into callbacks dispatched to its listeners.
 */
final class CookieRetrievalListener extends SessionEventHandler {
    private ShopHost host;
    private MNSession bus;
    private ListenerList listeners;

    public CookieRetrievalListener(ShopHost vHost, MNSession vBus) {
        this.host = vHost;
        this.bus = vBus;
        this.listeners = new ListenerList();
        vBus.addEventHandler(this);
    }

    /**
     * Unregisters from the session and then empties the listener list, while both field references
     * stay set.
     */
    public final synchronized void close() {
        this.bus.removeEventHandler(this);
        this.listeners.clear();
    }

    @Override
    public final void onMessage(String command, String payload, GameMessage who) {
        if (who == null && command.equals("com.quabelia.mn.grc") && payload.length() != 0) {
            char cmd = payload.charAt(0);
            // The limit of 5 keeps any later colons inside the fifth field, so "g7:2:0:s:a:b"
            // gives 7, 2, 0, s and "a:b".
            String[] args = payload.substring(1).split(":", 5);
            if (cmd == 'g' && args.length >= 4) {
                try {
                    int requestId = Integer.parseInt(args[0]);
                    int paramIndex = Integer.parseInt(args[1]);
                    // Only a status of zero goes on. A non-numeric value in any of the first three
                    // fields drops the message with no callback, as does a letter other than "s"
                    // or "e".
                    if (Integer.parseInt(args[2]) == 0) {
                        if (args[3].equals("s")) {
                            // A success reply may have no fifth field, and then the data passed on
                            // is null.
                            String cookieData = args.length >= 5 ? args[4] : null;
                            this.listeners.dispatch(new PendingPurchaseCallback(this, requestId, paramIndex, cookieData));
                        } else if (args[3].equals("e")) {
                            // An error reply without its own text gets this fixed default message.
                            String errorMessage = args.length >= 5 ? args[4] : "game room cookie retrieval failed";
                            this.listeners.dispatch(new PendingItemCallback(this, requestId, paramIndex, errorMessage));
                        }
                    }
                } catch (NumberFormatException e) {
                }
            }
        }
    }
}
