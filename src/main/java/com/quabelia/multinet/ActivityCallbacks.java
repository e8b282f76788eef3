package com.quabelia.multinet;

import android.app.Activity;

/**
 * Told by MNDirectUIHelper of the host activity and of the dashboard.
 */
interface ActivityCallbacks {
    void onShowDashboard();

    /**
     * Also called once on registration when a host activity is already known.
     */
    void onSetHostActivity(Activity activity);

    void onHideDashboard();
}
