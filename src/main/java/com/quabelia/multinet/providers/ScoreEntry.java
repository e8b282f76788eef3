/*
 * Pairs a sender with a long score, plus a public rank that starts at zero.
 */
package com.quabelia.multinet.providers;

import com.quabelia.multinet.GameMessage;

public final class ScoreEntry {
    private GameMessage sender;
    public long score;
    public int rank;

    public ScoreEntry(GameMessage g, long value) {
        this.sender = g;
        this.score = value;
        this.rank = 0;
    }
}
