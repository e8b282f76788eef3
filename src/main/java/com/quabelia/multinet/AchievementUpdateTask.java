/*
 * Runnable that carries an unlocked achievement id from ViewPanelEventHandler to the host panel's
 * updateAchievement on the view's thread.
 */
package com.quabelia.multinet;

final class AchievementUpdateTask implements Runnable {

	private ViewPanelEventHandler owner;
	private int achievementId;

	AchievementUpdateTask(final ViewPanelEventHandler owner, final int id) {
		this.owner = owner;
		this.achievementId = id;
	}

	public void run() {
		this.owner.panel.updateAchievement(this.achievementId);
	}
}
