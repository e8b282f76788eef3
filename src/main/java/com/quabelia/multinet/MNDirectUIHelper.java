package com.quabelia.multinet;

import android.app.Activity;

import com.quabelia.multinet.core.ListenerList;

import java.lang.ref.WeakReference;

/**
 * Keeps the host activity and owns the dashboard dialog on it, and tells the ActivityCallbacks.
 * Called on the main thread.
 */
public final class MNDirectUIHelper {
    /** The dashboard is wanted: it shows again on the next host activity. */
    public static boolean showOnBind;
    /**
     * Null while no dashboard is open.
     */
    public static DashboardDialog dashboard;
    public static WeakReference<Activity> currHostActivity = new WeakReference<Activity>(null);
    private static final ListenerList handlers = new ListenerList();

    private MNDirectUIHelper() {
    }

    public static void setHostActivity(Activity activity) {
        currHostActivity = new WeakReference<Activity>(activity);
        // A dashboard owned by an earlier activity is closed quietly; showOnBind then reopens it
        // on this one.
        if (dashboard != null && dashboard.getOwnerActivity() != activity) {
            closeDashboard();
        }
        // The listeners move their panels before the dashboard reopens.
        handlers.dispatch(h -> ((ActivityCallbacks) h).onSetHostActivity(activity));
        if (showOnBind) {
            showDashboard();
        }
    }

    /** The handler is told of the current host activity at once. */
    static void addEventHandler(ActivityCallbacks handler) {
        // A repeated add is ignored by ListenerList, but the immediate call still happens each
        // time.
        handlers.add(handler);
        Activity host = currHostActivity.get();
        if (host != null) {
            handler.onSetHostActivity(host);
        }
    }

    static void removeEventHandler(ActivityCallbacks handler) {
        handlers.remove(handler);
    }

    public static void showDashboard() {
        // Set even with no host activity, so the dashboard opens once one binds.
        showOnBind = true;
        Activity host = currHostActivity.get();
        // At most one dashboard at a time.
        if (host != null && dashboard == null) {
            dashboard = new DashboardDialog(host, MNDirect.getSession());
            dashboard.show();
            handlers.dispatch(h -> ((ActivityCallbacks) h).onShowDashboard());
        }
    }

    public static void hideDashboard() {
        // Cleared so the next host activity does not reopen the dashboard.
        showOnBind = false;
        if (dashboard != null) {
            dashboard.dismiss();
        }
    }

    /** Dismisses the dashboard without telling anybody (a new one may be made at once). */
    static void closeDashboard() {
        if (dashboard != null) {
            dashboard.setOnDismissListener(null);
            dashboard.dismiss();
            // Cleared at once, so showDashboard can make a new one right away.
            dashboard = null;
        }
    }

    /** The dashboard has been dismissed. */
    public static void onHideDashboard() {
        handlers.dispatch(h -> ((ActivityCallbacks) h).onHideDashboard());
    }
}
