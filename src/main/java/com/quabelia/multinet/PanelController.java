package com.quabelia.multinet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.quabelia.multinet.core.MNSession;
import com.quabelia.multinet.core.SessionEventAdapter;

import java.lang.ref.WeakReference;

/**
 * The welcome popup: the network panel over the host activity's content, which shows the user's
 * name and avatar for a while after each login (SessionInfoUpdater).
 */
class PanelController {
    /**
     * Weak, so the popup does not keep an old activity's views alive.
     */
    WeakReference<ViewGroup> containerRef = new WeakReference<ViewGroup>(null);
    NetworkPanel networkPanel = new NetworkPanel(this);
    volatile boolean hasEvent;
    volatile boolean sceneFlag;
    Bitmap bitmap;
    /** The user whose avatar bitmap holds. */
    Long lastId = Long.valueOf(0);
    final Object bitmapLock = new Object();
    final Object sceneLock = new Object();
    private final MNSession session;
    private final ActivityListenerAdapter activityListener = new ActivityListenerAdapter(this);
    private final SessionEventAdapter loginListener = new SessionEventAdapter() {
        @Override
        public void sessionStatusChanged(int newStatus, int oldStatus) {
            ViewGroup container = containerRef.get();
            // Only on login, and only once a container is known. The task carries the user of that
            // moment.
            if (newStatus == MNSession.MN_LOGGEDIN && container != null) {
                container.post(new PanelRefreshTask(PanelController.this, session.getUserInfo()));
            }
        }
    };

    PanelController(MNSession session) {
        this.session = session;
        session.addEventHandler(loginListener);
        // MNDirectUIHelper calls the listener at once when a host activity is known.
        MNDirectUIHelper.addEventHandler(activityListener);
    }

    void shutdown() {
        session.removeEventHandler(loginListener);
        MNDirectUIHelper.removeEventHandler(activityListener);
        if (networkPanel.view != null && networkPanel.view.getParent() != null) {
            ((ViewGroup) networkPanel.view.getParent()).removeView(networkPanel.view);
        }
        // A PanelRefreshTask posted before the shutdown finds no container to attach the panel to.
        containerRef.clear();
    }

    /** The panel moves to the activity's content view. */
    void setActivity(Activity activity) {
        // Replacing the reference drops the earlier activity's container.
        containerRef = new WeakReference<ViewGroup>((ViewGroup) activity.findViewById(android.R.id.content));
        networkPanel.setContext(null);
        networkPanel.setContext(activity);
        activity.runOnUiThread(new AttachPanelTask(this));
    }

    void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Puts the panel in the current container, if it is not there yet. */
    void attachPanel(GameMessage user) {
        ViewGroup container = containerRef.get();
        // Attaches only when the panel is not already in this container, so after an activity
        // change it moves to the new one.
        if (container != null && (networkPanel.view == null || networkPanel.view.getParent() != container)) {
            networkPanel.attachTo(container);
        }
    }

    /** Shows the panel for the user, on a thread of its own, if the user is still logged in. */
    void refreshPanel(GameMessage user) {
        // Identity check: a task posted for an earlier login is ignored once logout or a newer
        // login has replaced the user object.
        if (user != null && user == session.getUserInfo() && networkPanel.view != null) {
            new Thread(new SessionInfoUpdater(this)).start();
        }
    }
}
