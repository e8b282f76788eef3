/*
 * A mutable pair of an int count and a long timestamp.
 */
package com.quabelia.multinet.providers;

public final class TimedCount {
    public int count;
    public long timestamp;

    public TimedCount(int c, long t) {
        this.count = c;
        this.timestamp = t;
    }
}
