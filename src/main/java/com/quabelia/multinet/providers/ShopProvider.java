/*
 * Keeps the current user's item totals, filled by a ShopRequestHandler it creates on the session,
 * which reads and writes userId and pendingItems while holding this object's lock. A FlushListener
 * registered with the session's status notifier calls flushCache on non-negative status ticks, and
 * nextSequence hands out increasing numbers.
 */
package com.quabelia.multinet.providers;

import com.quabelia.multinet.core.MNSession;

import java.util.ArrayList;
import java.util.HashMap;

/* Tracks virtual item counts for the current user
 */
public final class ShopProvider {
    private final static String[] knownProviders = {
        "GameVocabulary",
        "MNVItemsProvider",
        "VItems",
    };

    ShopRequestHandler handler;
    long userId;
    ArrayList<TimedCount> pendingItems;
    private long sequence;
    private FlushListener flushListener;

    public ShopProvider(MNSession bus) {
        this.handler = new ShopRequestHandler(this, bus);
        this.userId = 0;
        this.pendingItems = new ArrayList<TimedCount>();
        // Seeded from the clock, so with a seed of 1000 the first nextSequence call returns 1001.
        this.sequence = System.currentTimeMillis();

        flushListener = new FlushListener(this);
        bus.getStatusNotifier().addStatusListener(flushListener);
    }

    final synchronized void flushCache() {
        handler.listeners.beginIteration();
        try {
            int N = handler.listeners.size();
            for (int i = 0; i < N; i++) {
                handler.listeners.get(i);
            }
        } finally {
            handler.listeners.endIteration();
        }
    }

    final TransactionResult processTransaction(HashMap headers, String semicolon, String colon) {
        return handler.processRequest(headers, semicolon, colon);
    }

    /**
     * Unregisters both listeners before nulling the handler's bus and listener list and the item
     * list, so shutdown must be the last call on this provider.
     */
    public final synchronized void shutdown() {
        handler.bus.getStatusNotifier().removeStatusListener(flushListener);
        handler.bus.removeListener(handler);
        handler.bus = null;
        handler.listeners = null;
        pendingItems.clear();
        pendingItems = null;
    }

    public final synchronized long nextSequence() {
        sequence++;
        return sequence;
    }

    /** The same as nextSequence. */
    public final long b() {
        return nextSequence();
    }
}
