package com.quabelia.multinet;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.quabelia.multinet.core.MNSession;

/**
 * The high-score popup: the high-score panel over the host activity's content, shown for four
 * seconds when the room's game finishes (PanelContainer).
 */
class HighScoreHost {
    /**
     * Set true by PanelContainer when a game finishes, and false by hide.
     */
    volatile boolean visible;
    HighScorePanel panel = new HighScorePanel(this);
    /**
     * A single instance, so PanelContainer can cancel a pending hide and restart the four seconds.
     */
    final Runnable hideTask = this::hide;
    private final MNSession session;
    private final HighScoreChildPanel sessionListener = new HighScoreChildPanel(this);
    private final PanelContainer finishListener = new PanelContainer(this);
    private final ActivityCallbackAdapter activityListener = new ActivityCallbackAdapter(this);

    HighScoreHost(MNSession session) {
        this.session = session;
        session.addEventHandler(sessionListener);
        session.addEventHandler(finishListener);
        // MNDirectUIHelper tells this listener the current host activity at once, if there is one.
        MNDirectUIHelper.addEventHandler(activityListener);
    }

    void shutdown() {
        session.removeEventHandler(sessionListener);
        session.removeEventHandler(finishListener);
        MNDirectUIHelper.removeEventHandler(activityListener);
        // The panel leaves whatever parent it is in.
        if (panel.view != null && panel.view.getParent() != null) {
            ((ViewGroup) panel.view.getParent()).removeView(panel.view);
        }
    }

    /** The panel moves to the activity's content view. */
    void onActivity(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        panel.setContext(null);
        panel.setContext(activity);
        activity.runOnUiThread(() -> panel.attachTo(content));
    }

    /** Hides the panel; on the UI thread. */
    void hide() {
        visible = false;
        // The panel may not have a view yet.
        if (panel.view != null) {
            panel.view.setVisibility(View.GONE);
        }
    }
}
