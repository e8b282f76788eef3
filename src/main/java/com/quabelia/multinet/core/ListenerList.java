package com.quabelia.multinet.core;

import java.util.ArrayList;

/**
 * A list of listeners that can be walked while listeners add or remove themselves: a change made
 * during an iteration (between beginIteration and endIteration, which may nest) waits until the
 * outermost iteration ends, in the order it was made.
 */
public class ListenerList {
    /**
     * No duplicates, kept in the order they were added.
     */
    private final ArrayList<Object> items = new ArrayList<Object>();
    /** Changes waiting for the end of the iteration: {Boolean add, listener or null for all}. */
    private final ArrayList<Object[]> pending = new ArrayList<Object[]>();
    /**
     * The number of open iterations; changes are queued while it is above 0.
     */
    private int depth;

    public synchronized void add(Object listener) {
        change(true, listener);
    }

    public synchronized void remove(Object listener) {
        change(false, listener);
    }

    /** Removes every listener. */
    public synchronized void clear() {
        change(false, null);
    }

    /** Drops the changes waiting for the end of an iteration, then removes every listener. */
    public synchronized void clearAll() {
        // Adds queued during an iteration are lost. If an iteration is open, the remove-all is
        // itself queued.
        pending.clear();
        clear();
    }

    public synchronized int size() {
        return items.size();
    }

    public synchronized Object get(int index) {
        return items.get(index);
    }

    public synchronized void beginIteration() {
        depth++;
    }

    public synchronized void endIteration() {
        depth--;
        if (depth == 0) {
            // Applied in order, so an add followed by a remove of the same listener leaves
            // nothing.
            for (Object[] c : pending) {
                apply(((Boolean) c[0]).booleanValue(), c[1]);
            }
            pending.clear();
        }
    }

    /** Hands every listener to the visitor, in the order they were added. */
    public void dispatch(ResultCallback visitor) {
        beginIteration();
        try {
            // Changes during the walk are queued, so the count and indices stay valid, even for
            // changes from other threads.
            int count = size();
            for (int i = 0; i < count; i++) {
                visitor.onResult(get(i));
            }
        } finally {
            // In finally, so a throwing visitor does not leave depth raised and every later change
            // queued forever.
            endIteration();
        }
    }

    private void change(boolean add, Object listener) {
        if (depth > 0) {
            pending.add(new Object[] {Boolean.valueOf(add), listener});
        } else {
            apply(add, listener);
        }
    }

    private void apply(boolean add, Object listener) {
        if (add) {
            // A repeated add is ignored.
            if (!items.contains(listener)) {
                items.add(listener);
            }
        } else if (listener == null) {
            items.clear();
        } else {
            items.remove(listener);
        }
    }
}
