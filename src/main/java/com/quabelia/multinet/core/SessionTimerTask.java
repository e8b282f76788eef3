/*
 * Timer task that calls ProfileSession.tick with its owning session each time the timer fires.
 */
package com.quabelia.multinet.core;

import java.util.TimerTask;

final class SessionTimerTask extends TimerTask {
    private ProfileSession owner;

    SessionTimerTask(ProfileSession owner) {
        this.owner = owner;
    }

    public void run() {
        ProfileSession.tick(this.owner);
    }
}
