package com.quabelia.multinet.providers;

/**
 * A listener of the achievements provider (ShopStore), on the main thread.
 */
public interface AchievementsEventListener extends ItemListener {
    /** The game's achievement list has been loaded. */
    void onGameAchievementListUpdated();

    /** The server has unlocked an achievement for the user. */
    void onAchievementUnlocked(int id);

    /** The same event as onAchievementUnlocked. */
    @Override
    default void onItemAdded(int id) {
        // ItemListener's add event reaches implementers as an unlock of the same id.
        onAchievementUnlocked(id);
    }
}
