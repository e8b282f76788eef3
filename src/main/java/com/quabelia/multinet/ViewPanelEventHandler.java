/*
 * Achievements listener that logs list updates. For each unlock it posts AchievementUpdateTask to
 * the host's view, so updateAchievement runs on that view's thread.
 */
package com.quabelia.multinet;

import android.util.Log;
import android.view.View;

import com.quabelia.multinet.providers.AchievementsEventListener;

public final class ViewPanelEventHandler implements AchievementsEventListener {

    final AchievementPanelHost panel;

    protected ViewPanelEventHandler(final AchievementPanelHost panel) {
        this.panel = panel;
    }

    @Override
    public final void onGameAchievementListUpdated() {
    	Log.d("PanelEventHandler", "onGameAchievementListUpdated()");
    }

    // Updates the achievement panel on the UI thread
    @Override
    public final void onAchievementUnlocked(final int id) {
        View uiView = this.panel.viewRef.get();
        // When the host's view reference is empty, the unlock is dropped rather than queued.
        if (uiView != null) {
            uiView.post(new AchievementUpdateTask(this, id));
        }
    }
}
