package com.quabelia.multinet;

import java.util.Map;

/**
 * Loads an unlocked achievement's icon (blocking, so on a thread of its own), then has the popup
 * show the achievement.
 */
final class AchievementLoadTask implements Runnable {
    private final AchievementPanelHost host;
    private final int id;

    AchievementLoadTask(AchievementPanelHost host, int id) {
        this.host = host;
        this.id = id;
    }

    public void run() {
        Map<String, String> achievement = host.provider.getAchievement(id);
        // With no icon entry nothing is stored, and the popup shows whatever icon was stored for
        // this id before, if any.
        if (achievement != null && achievement.get("icon") != null) {
            host.setIcon(id, AchievementPanel.downloadBitmap(achievement.get("icon")));
        }
        // Called even when the achievement or its icon is missing, so every unlock still reaches
        // the popup, after the icon is stored.
        host.viewHandler.onAchievementUnlocked(id);
    }
}
