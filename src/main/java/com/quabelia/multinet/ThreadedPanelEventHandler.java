/*
 * Achievements listener that only logs list updates. It handles each unlock on a new thread that
 * runs AchievementLoadTask with the host panel and the achievement id.
 */
package com.quabelia.multinet;

import android.util.Log;

import com.quabelia.multinet.providers.AchievementsEventListener;

public final class ThreadedPanelEventHandler implements AchievementsEventListener {

    private AchievementPanelHost panel;

    protected ThreadedPanelEventHandler(final AchievementPanelHost panel) {
        this.panel = panel;
    }

    @Override
    public final void onGameAchievementListUpdated() {
        Log.d("PanelEventHandler", "onGameAchievementListUpdated()");
    }

    @Override
    public final void onAchievementUnlocked(final int id) {
        // A fresh thread is started for each unlock, so the listener returns without waiting.
        new Thread(new AchievementLoadTask(this.panel, id)).start();
    }
}
