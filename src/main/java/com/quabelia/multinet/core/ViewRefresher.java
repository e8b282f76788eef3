/*
 * Runnable that calls refresh on the primary view and then on the secondary view of a profile
 * view.
 */
package com.quabelia.multinet.core;

final class ViewRefresher implements Runnable {
    private MNUserProfileView profileView;

    ViewRefresher(MNUserProfileView profileView) {
        this.profileView = profileView;
    }

    public void run() {
        this.profileView.primaryView.refresh();
        this.profileView.secondaryView.refresh();
    }
}
