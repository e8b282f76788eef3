package com.quabelia.multinet.providers;

import com.quabelia.multinet.GameMessage;
import com.quabelia.multinet.core.ListenerList;
import com.quabelia.multinet.core.MNSession;
import com.quabelia.multinet.core.SessionEventHandler;

import java.util.ArrayList;

/**
 * Registers itself on the bus when built. close() unregisters it and drops the bus and listener
 * list, so no message may be handled after close.
 */
final class CacheSyncListener extends SessionEventHandler {
    private ShopStore store;
    MNSession bus;
    ListenerList listeners;

    public CacheSyncListener(ShopStore vStore, MNSession vBus) {
        this.store = vStore;
        this.bus = vBus;
        this.listeners = new ListenerList();
        vBus.addEventHandler(this);
    }

    public final synchronized void close() {
        this.bus.removeEventHandler(this);
        this.bus = null;
        this.listeners = null;
    }

    @Override
    public final void onSync(long userId) {
        // A zero value drops the stored ids
        if (userId == 0) {
            this.store.itemIds.clear();
        } else {
            // Any other user id hands the store and bus to ShopStore.loadStoredIds.
            ShopStore.loadStoredIds(this.store, this.bus);
        }
    }

    @Override
    public final void onMessage(String command, String payload, GameMessage who) {
        // Only messages with no sender on "com.quabelia.mn.at" and with a non-empty payload are
        // handled. The first char picks the action and the rest are its parameters.
        if (who == null && command.equals("com.quabelia.mn.at") && payload.length() != 0) {
            char cmd = payload.charAt(0);
            String params = payload.substring(1);
            ArrayList ids;
            switch (cmd) {
                case 'a':
                    try {
                        // A non-numeric id is silently dropped by the catch below, with no store
                        // change and no notification.
                        int id = Integer.parseInt(ShopStore.extractId(params));
                        // Holding the store lock keeps the id update, the stored value and the
                        // listener notification together as one step.
                        synchronized (this.store) {
                            // The stored value is rewritten only when addId returns true for
                            // this id, but listeners are notified either way.
                            if (ShopStore.addId(this.store, id)) {
                                this.bus.storeValue(ShopStore.storageKey(this.bus.getUserId()), ShopStore.joinIds(this.store.itemIds));
                            }
                            // endIteration runs in finally, so the list is released even if a
                            // listener throws.
                            this.listeners.beginIteration();
                            try {
                                int count = this.listeners.size();
                                for (int i = 0; i < count; i++) {
                                    ((ItemListener) this.listeners.get(i)).onItemAdded(id);
                                }
                            } finally {
                                this.listeners.endIteration();
                            }
                        }
                    } catch (NumberFormatException e) {
                    }
                    return;
                case 'g':
                    return;
                case 'p':
                    // A null list means some line failed to parse, and then nothing is applied.
                    ids = parseItemIds(params);
                    if (ids != null) {
                        synchronized (this.store) {
                            int size = ids.size();
                            for (int i2 = 0; i2 < size; i2++) {
                                ShopStore.addId(this.store, ((ItemRef) ids.get(i2)).id);
                            }
                            // Written once after all ids, whatever addId returned for each.
                            this.bus.storeValue(ShopStore.storageKey(this.bus.getUserId()), ShopStore.joinIds(this.store.itemIds));
                        }
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    }

    // One id per non-empty line; a single bad line discards the whole list
    private static ArrayList parseItemIds(String data) {
        // Example: "5\n\n7" yields ids 5 and 7, while "5\nx" yields null.
        boolean success = true;
        String[] items = data.split("\n");
        int count = items.length;
        ArrayList ids = new ArrayList();
        for (int i = 0; i < count && success; i++) {
            String item = items[i];
            if (item.length() > 0) {
                try {
                    ids.add(new ItemRef(Integer.parseInt(ShopStore.extractId(item))));
                } catch (NumberFormatException e) {
                    success = false;
                }
            }
        }
        return success ? ids : null;
    }
}
