/*
 * When the game finishes, this session listener marks the high-score host visible, posts the
 * panel's show task and restarts that host's four-second hide timer.
 */
package com.quabelia.multinet;

import android.view.View;

import com.quabelia.multinet.core.SessionEventAdapter;

/**
 * Shows the high-score panel for four seconds when the room's game finishes.
 */
final class PanelContainer extends SessionEventAdapter {
    final HighScoreHost controller;

    PanelContainer(HighScoreHost controller) {
        this.controller = controller;
    }

    @Override
    public void doFinishGame() {
        View view = controller.panel.view;
        if (view != null) {
            controller.visible = true;
            view.post(new ShowPanelTask(this));
            // Cancelling the pending hide first means a second finish restarts the full four
            // seconds.
            view.removeCallbacks(controller.hideTask);
            view.postDelayed(controller.hideTask, 4000);
        }
    }
}
