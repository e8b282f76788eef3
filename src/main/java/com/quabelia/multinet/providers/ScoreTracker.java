/*
 * Tracks scores per player, keyed by the player's b field. A game start empties the map and the
 * ranking and sets enabled, and finish or cancel clear it. Each score update adds or updates the
 * entry, re-sorts, and renumbers ranks.
 */
package com.quabelia.multinet.providers;

import com.quabelia.multinet.GameMessage;
import com.quabelia.multinet.MNGameParams;
import com.quabelia.multinet.core.MNSession;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The score progress of the players in the game room while a game runs: each player's latest
 * score (com.quabelia.mn.ps1 "place:score"), ranked from 1 for the highest.
 */
final class ScoreTracker extends ScoreListener {
    private final HashMap<Integer, ScoreEntry> players = new HashMap<Integer, ScoreEntry>();
    /** The players' entries, best first. */
    final ArrayList<ScoreEntry> ranking = new ArrayList<ScoreEntry>();

    ScoreTracker(MNSession bus) {
        super(bus);
        // The arguments are swapped so that higher scores sort first, and Long.compare avoids the
        // overflow that subtracting scores could cause.
        comparator = (x, y) -> Long.compare(((ScoreEntry) y).score, ((ScoreEntry) x).score);
        bus.addEventHandler(this);
    }

    @Override
    public synchronized void doStartGameWithParams(MNGameParams params) {
        players.clear();
        ranking.clear();
        enabled = true;
    }

    @Override
    public synchronized void doFinishGame() {
        enabled = false;
    }

    @Override
    public synchronized void doCancelGame() {
        enabled = false;
    }

    @Override
    public synchronized void onRankUpdate(GameMessage player, long score) {
        ScoreEntry entry = players.get(Integer.valueOf(player.b));
        // A player is added to the map and the ranking together, so each player appears once in
        // the ranking.
        if (entry == null) {
            entry = new ScoreEntry(player, score);
            players.put(Integer.valueOf(player.b), entry);
            ranking.add(entry);
        }
        entry.score = score;
        ranking.sort(comparator);
        // A rank is the position after sorting: scores 50, 80 and 80 give ranks 1 and 2 to the two
        // 80s and 3 to the 50.
        for (int i = 0; i < ranking.size(); i++) {
            ranking.get(i).rank = i + 1;
        }
        clearListeners();
    }
}
