/*
 * Runnable that refreshes the primary and then the secondary view of its profile view.
 */
package com.quabelia.multinet.core;

final class ViewUpdater implements Runnable {
    private MNUserProfileView profileView;

    ViewUpdater(MNUserProfileView view) {
        this.profileView = view;
    }

    public void run() {
        this.profileView.primaryView.refresh();
        this.profileView.secondaryView.refresh();
    }
}
