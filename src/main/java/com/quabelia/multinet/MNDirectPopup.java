package com.quabelia.multinet;

/**
 * The popups over the host activity. init's flags pick them: 1 the welcome popup on login, 2 the
 * achievement popup on an unlock, 4 the high-score popup when a game finishes.
 */
public final class MNDirectPopup {
    private static PanelController welcome;
    private static AchievementPanelHost achievements;
    private static HighScoreHost highScores;

    private MNDirectPopup() {
    }

    /** Starts the popups that the flags pick for MNDirect's session, after stopping earlier ones. */
    public static void init(int flags) {
        // Stops earlier popups, so calling init again leaves no handlers registered twice.
        shutdown();
        // For example, flags 5 starts the welcome and high-score popups.
        if ((flags & 1) != 0) {
            // MNDirect.init must come first; the popups register with its session.
            welcome = new PanelController(MNDirect.getSession());
        }
        if ((flags & 2) != 0) {
            achievements = new AchievementPanelHost(MNDirect.getSession(), MNDirect.getAchievementsProvider());
        }
        if ((flags & 4) != 0) {
            highScores = new HighScoreHost(MNDirect.getSession());
        }
    }

    /**
     * Called by MNDirect.shutdown while the session still exists.
     */
    static void shutdown() {
        if (welcome != null) {
            welcome.shutdown();
            welcome = null;
        }
        if (achievements != null) {
            achievements.shutdown();
            achievements = null;
        }
        if (highScores != null) {
            highScores.shutdown();
            highScores = null;
        }
    }
}
