/*
 * Runnable that sets the view of the container controller's panel to VISIBLE.
 */
package com.quabelia.multinet;

import android.view.View;

final class ShowPanelTask implements Runnable {

    private PanelContainer owner;

    ShowPanelTask(final PanelContainer owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.controller.panel.view.setVisibility(View.VISIBLE);
    }
}
