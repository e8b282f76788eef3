/*
 * Holds a ScoreTracker created on the given session, typed as its ScoreListener base.
 */
package com.quabelia.multinet.providers;

import com.quabelia.multinet.core.MNSession;

public final class ScoreServiceHolder {
    private ScoreListener service;

    public ScoreServiceHolder(MNSession vBus) {
        this.service = new ScoreTracker(vBus);
    }
}
