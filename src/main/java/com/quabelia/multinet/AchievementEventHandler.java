/*
 * Refreshes the achievements list when the session status changes to 50. The refresh happens only
 * if the achievements provider reports that its list needs an update.
 */
package com.quabelia.multinet;

import com.quabelia.multinet.core.SessionEventAdapter;

final class AchievementEventHandler extends SessionEventAdapter {

    private AchievementPanelHost owner;

    AchievementEventHandler(AchievementPanelHost owner) {
        this.owner = owner;
    }

    @Override
    public final void sessionStatusChanged(final int status, final int previousStatus) {
        switch (status) {
            case 50:
                if (MNDirect.getAchievementsProvider().isListUpdateNeeded()) {
                    MNDirect.getAchievementsProvider().updateList();
                }
        }
    }
}
