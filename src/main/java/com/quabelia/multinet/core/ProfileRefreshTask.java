/*
 * Runnable that, when run, passes its profile view to the static MNUserProfileView.retryLoad
 * method.
 */
package com.quabelia.multinet.core;

final class ProfileRefreshTask implements Runnable {
    private MNUserProfileView profileView;

    ProfileRefreshTask(MNUserProfileView profileView) {
        this.profileView = profileView;
    }

    public void run() {
        MNUserProfileView.retryLoad(this.profileView);
    }
}
