/*
 * Runs the achievement popup's panel. On construction it registers with the session, the
 * achievement provider and MNDirectUIHelper, and shutdown undoes all three and detaches the
 * panel's view. MNDirectUIHelper reports the host activity, at once on registration if one is
 * known, and setActivity moves the panel into that activity's content view. A loader thread hands
 * icons in through setIcon, which writes a map that updateAchievement reads under the same lock.
 * updateAchievement then fills in the text and icon, shows the panel and schedules its hiding.
 */
package com.quabelia.multinet;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabelia.multinet.core.MNSession;
import com.quabelia.multinet.providers.ShopStore;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * The achievement popup: the achievement panel over the host activity's content, which shows an
 * unlocked achievement's name and icon for four seconds. An unlock loads the icon on a thread of
 * its own (ThreadedPanelEventHandler, AchievementLoadTask), then the view's queue shows the panel
 * (ViewPanelEventHandler).
 */
class AchievementPanelHost {
    AchievementPanel achievementPanel = new AchievementPanel(this);
    /** The host activity's content view. */
    WeakReference<View> viewRef = new WeakReference<View>(null);
    /**
     * Package-visible so AchievementLoadTask can fetch the achievement's icon address here and
     * then call viewHandler once the icon is loaded.
     */
    final ShopStore provider;
    final ViewPanelEventHandler viewHandler = new ViewPanelEventHandler(this);
    private final MNSession session;
    private final AchievementEventHandler sessionListener = new AchievementEventHandler(this);
    private final ThreadedPanelEventHandler unlockListener = new ThreadedPanelEventHandler(this);
    /**
     * Icons keyed by achievement id; the loader thread writes this map, so each access holds this
     * object's lock.
     */
    private final Map<Integer, Bitmap> icons = new HashMap<Integer, Bitmap>();
    private final Runnable hideTask = () -> achievementPanel.setVisible(false);
    private String template;
    private final ActivityCallbacks activityListener = new ActivityCallbacks() {
        public void onShowDashboard() {
        }

        public void onSetHostActivity(Activity activity) {
            setActivity(activity);
        }

        public void onHideDashboard() {
        }
    };

    AchievementPanelHost(MNSession session, ShopStore provider) {
        this.session = session;
        this.provider = provider;
        session.addEventHandler(sessionListener);
        provider.addEventHandler(unlockListener);
        // If a host activity is already known, this call runs setActivity right away, so the panel
        // fields must be set up before it.
        MNDirectUIHelper.addEventHandler(activityListener);
    }

    void shutdown() {
        session.removeEventHandler(sessionListener);
        provider.removeEventHandler(unlockListener);
        MNDirectUIHelper.removeEventHandler(activityListener);
        if (achievementPanel.view != null && achievementPanel.view.getParent() != null) {
            ((ViewGroup) achievementPanel.view.getParent()).removeView(achievementPanel.view);
        }
    }

    /** The panel moves to the activity's content view. */
    void setActivity(Activity activity) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        viewRef = new WeakReference<View>(content);
        achievementPanel.setContext(null);
        achievementPanel.setContext(activity);
        // runOnUiThread runs the attach at once when already on the UI thread and posts it
        // otherwise, since views may be touched only there.
        activity.runOnUiThread(() -> achievementPanel.attachTo(content));
    }

    synchronized void setIcon(int id, Bitmap icon) {
        icons.put(Integer.valueOf(id), icon);
    }

    /** Shows the achievement's name (its id while the list is not loaded) and icon; on the UI thread. */
    void updateAchievement(int id) {
        View view = achievementPanel.inflateView();
        if (view != null) {
            int textId = view.getResources().getIdentifier("mndirect_popup_text", "id", view.getContext().getPackageName());
            int iconId = view.getResources().getIdentifier("mndirect_popup_icon", "id", view.getContext().getPackageName());
            TextView text = (TextView) view.findViewById(textId);
            // The layout's own text, which holds the {0} placeholder, is kept on first use because
            // later calls overwrite the view's text; with a template such as "Unlocked {0}" and id
            // 7 with no achievement data, the text becomes "Unlocked #7".
            if (template == null) {
                template = text.getText().toString();
            }
            Map<String, String> achievement = provider.getAchievement(id);
            text.setText(template.replace("{0}", achievement != null ? achievement.get("name") : "#" + id));
            Bitmap icon;
            synchronized (this) {
                icon = icons.get(Integer.valueOf(id));
            }
            ((ImageView) view.findViewById(iconId)).setImageBitmap(icon);
            achievementPanel.setVisible(true);
            // Cancelling the pending hide first means a second unlock within four seconds keeps
            // the panel up four seconds from the later one, rather than the first timer cutting it
            // short.
            view.removeCallbacks(hideTask);
            view.postDelayed(hideTask, 4000);
        }
    }
}
