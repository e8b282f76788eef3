/*
 * Listens on a session for store messages from one sender and turns successful 'g' notifications
 * into callbacks dispatched to its own listener list. The constructor registers it with the bus at
 * once, so it receives messages until shutdown removes it and clears the listeners.
 */
package com.quabelia.multinet.providers;

import com.quabelia.multinet.GameMessage;
import com.quabelia.multinet.core.ListenerList;
import com.quabelia.multinet.core.MNSession;
import com.quabelia.multinet.core.SessionEventAdapter;

/* for MNServerInfoProvider
 * Listens to notifications from store and processes them
 */
final class ShopMessageHandler extends SessionEventAdapter {
    private MNServerInfoProvider session;
    private MNSession bus;
    private ListenerList listeners;

    public ShopMessageHandler(MNServerInfoProvider session, MNSession bus) {
        super();

        this.session = session;
        this.bus = bus;
        this.listeners = new ListenerList();
        bus.addListener(this);
    }

    public final synchronized void shutdown() {
        bus.removeListener(this);
        this.listeners.clearAll();
    }

    @Override
    public final void onMessage(String sender, String message, GameMessage details) {
        if (details == null && sender.equals("com.quabelia.mn.si") && message.length() != 0) {
            char ch = message.charAt(0);
            // Only text messages without GameMessage details count; after the type character the
            // body splits on its first three colons, so "g12:0:s:a:b" gives pid 12, error 0, kind
            // "s" and data "a:b", dispatching a RestoreCallback.
            String data[] = message.substring(1).split(":", 4);

            if (ch == 'g' && data.length >= 4) {
                try {
                    int pid = Integer.parseInt(data[0]);
                    int error = Integer.parseInt(data[1]);

                    // A nonzero error, or a kind other than "s" or "e", dispatches nothing.
                    if (error == 0) {
                        if (data[2].equals("s")) {
                            listeners.dispatch(new RestoreCallback(this, pid, data[3]));
                        } else if (data[2].equals("e")) {
                            listeners.dispatch(new PurchaseCallback(this, pid, data[3]));
                        }
                    }
                } catch (NumberFormatException e) {
                    // invalid message
                    return;
                }
            }
        }
    }
}
