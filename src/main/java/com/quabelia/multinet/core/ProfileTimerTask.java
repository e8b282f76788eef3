/*
 * Timer task that clears the view's retry timer while holding the view's lock, then calls
 * onTimerFired.
 */
package com.quabelia.multinet.core;

import java.util.TimerTask;

final class ProfileTimerTask extends TimerTask {
    private MNUserProfileView profileView;

    ProfileTimerTask(MNUserProfileView view) {
        this.profileView = view;
    }

    public void run() {
        synchronized (profileView) {
            MNUserProfileView.clearRetryTimer(profileView);
        }

        // This runs after the synchronized block ends, so the view's lock is not held during the
        // callback.
        profileView.onTimerFired();
    }
}
