package com.quabelia.multinet.providers;

/**
 * Told of an id added to the achievements provider's unlocked set.
 */
interface ItemListener {
    /**
     * AchievementsEventListener turns this into onAchievementUnlocked.
     */
    void onItemAdded(int id);
}
