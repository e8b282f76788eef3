/*
 * Runnable that loads one URL into the primary view, the secondary view, or both of an
 * MNUserProfileView, each picked by its own flag.
 */
package com.quabelia.multinet.core;

final class ConditionalUrlLoader implements Runnable {
    private boolean loadPrimary;
    private boolean loadSecondary;
    private boolean primed;
    private MNUserProfileView profileView;
    private String url;

    ConditionalUrlLoader(MNUserProfileView view, boolean loadPrimary, String url, boolean loadSecondary) {
        this.profileView = view;
        this.loadPrimary = loadPrimary;
        this.primed = false;
        this.url = url;
        this.loadSecondary = loadSecondary;
    }

    public void run() {
        if (this.loadPrimary) {
            // With primed false, as the constructor leaves it, a view loads only if ownsWebView
            // accepts it; each view is checked separately, so one may load while the other is
            // skipped.
            if (this.primed || MNUserProfileView.ownsWebView(this.profileView, this.profileView.primaryView)) {
                this.profileView.primaryView.loadUrl(this.url);
            }
        }

        if (this.loadSecondary) {
            if (this.primed || MNUserProfileView.ownsWebView(this.profileView, this.profileView.secondaryView)) {
                this.profileView.secondaryView.loadUrl(this.url);
            }
        }
    }
}
