/*
 * Pairs a GameMessage with an int priority, both public and set by the constructor.
 */
package com.quabelia.multinet.providers;

import com.quabelia.multinet.GameMessage;

final class ListenerEntry {
    public GameMessage listener;
    public int priority;

    public ListenerEntry(GameMessage listener2, int priority2) {
        this.listener = listener2;
        this.priority = priority2;
    }
}
