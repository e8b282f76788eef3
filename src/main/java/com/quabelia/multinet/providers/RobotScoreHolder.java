/*
 * Creates a RobotScoreTracker on the session. close() shuts it down and drops it, and unlike the
 * other holders it is not synchronized.
 */
package com.quabelia.multinet.providers;

import com.quabelia.multinet.core.MNSession;

public final class RobotScoreHolder {
    private RobotScoreTracker tracker;

    public RobotScoreHolder(MNSession vBus) {
        this.tracker = new RobotScoreTracker(vBus);
    }

    public final void close() {
        this.tracker.close();
        this.tracker = null;
    }
}
