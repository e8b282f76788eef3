package com.quabelia.multinet.core;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;
import java.util.Timer;

/**
 * The dashboard's content: the web server's pages in two web views, the navigation bar
 * (secondary) above the page (primary), with a loading indicator. The welcome page loads once the
 * session knows the web server (WelcomeUrlLoader), both pages reload when the user logs in
 * (ViewUpdater), and a page that fails to load shows the error and is tried again after
 * RETRY_DELAY ms by a timer (ProfileTimerTask, ProfileRefreshTask, ViewRefresher).
 */
public class MNUserProfileView extends FrameLayout {
    /**
     * Ten seconds, counted from the failure that schedules the timer, not from the last retry.
     */
    static final long RETRY_DELAY = 10000;

    /** A web view that can load its page again. */
    public static class ProfileWebView extends WebView {
        public ProfileWebView(Context context) {
            super(context);
        }

        public void refresh() {
            reload();
        }
    }

    /**
     * Static, so one setting covers every dashboard in the process.
     */
    static boolean showLoadingIndicator = true;
    ProfileWebView primaryView;
    ProfileWebView secondaryView;
    boolean primaryLoading;
    boolean secondaryLoading;
    /** Links of the navigation bar to unknown hosts load in it too, not only through its script. */
    boolean ownsNavigation;
    View loadingIndicator;
    String welcomeUrl;
    MNSession session;
    /** Hosts whose links the navigation bar loads itself. */
    Set<String> knownHosts = new HashSet<String>();
    private final TextView errorView;
    private Timer retryTimer;
    /**
     * View.post moves the welcome load to the UI thread, whichever thread the notifier calls from;
     * a negative status (no configuration) starts nothing.
     */
    private final StatusListener configListener = new StatusListener() {
        @Override
        public void onTick(int status) {
            if (status >= 0) {
                post(new WelcomeUrlLoader(MNUserProfileView.this));
            }
        }
    };
    private final SessionEventAdapter loginListener = new SessionEventAdapter() {
        @Override
        public void sessionStatusChanged(int newStatus, int oldStatus) {
            // A login before the welcome address is known reloads nothing.
            if (newStatus == MNSession.MN_LOGGEDIN && welcomeUrl != null) {
                post(new ViewUpdater(MNUserProfileView.this));
            }
        }
    };

    public MNUserProfileView(Context context, MNSession session) {
        super(context);
        this.session = session;
        setBackgroundColor(Color.BLACK);
        ProfileWebViewClient client = new ProfileWebViewClient(this);
        secondaryView = new ProfileWebView(context);
        primaryView = new ProfileWebView(context);
        LinearLayout pages = new LinearLayout(context);
        pages.setOrientation(LinearLayout.VERTICAL);
        // One client serves both pages, so its callbacks must tell them apart (ownsWebView).
        for (ProfileWebView page : new ProfileWebView[] {secondaryView, primaryView}) {
            page.setWebViewClient(client);
            page.getSettings().setJavaScriptEnabled(true);
        }
        // The navigation bar takes its content's height; the page, with height 0 and weight 1,
        // fills whatever is left.
        pages.addView(secondaryView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        pages.addView(primaryView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        addView(pages);
        loadingIndicator = new ProgressBar(context);
        loadingIndicator.setVisibility(View.INVISIBLE);
        addView(loadingIndicator, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        errorView = new TextView(context);
        errorView.setTextColor(Color.WHITE);
        errorView.setBackgroundColor(0xE0802020);
        errorView.setVisibility(View.GONE);
        // Added last, so the error strip is drawn over the pages and the indicator.
        addView(errorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        session.getStatusNotifier().addStatusListener(configListener);
        session.addEventHandler(loginListener);
        // Run directly as well, for a session whose configuration came before this view; otherwise
        // configListener starts it later.
        new WelcomeUrlLoader(this).run();
    }

    @Override
    protected void onDetachedFromWindow() {
        session.getStatusNotifier().removeStatusListener(configListener);
        session.removeEventHandler(loginListener);
        // Same lock as showLoadError, so a timer being created cannot slip past this cancel.
        synchronized (this) {
            if (retryTimer != null) {
                retryTimer.cancel();
                retryTimer = null;
            }
        }
        super.onDetachedFromWindow();
    }

    /** The retry timer has fired: the pages load again on the UI thread. */
    void onTimerFired() {
        // Called on the timer's thread, so the reload is posted to the UI thread.
        post(new ProfileRefreshTask(this));
    }

    /** The web view may load: it is one of this view's. */
    static boolean ownsWebView(MNUserProfileView view, WebView webView) {
        return webView != null && (webView == view.primaryView || webView == view.secondaryView);
    }

    /** The retry: the error goes and both pages load again (or the welcome page, if it never did). */
    static void retryLoad(MNUserProfileView view) {
        view.errorView.setVisibility(View.GONE);
        // No address yet means the page never loaded, so there is nothing to reload.
        if (view.primaryView.getUrl() == null) {
            new WelcomeUrlLoader(view).run();
        } else {
            new ViewRefresher(view).run();
        }
    }

    /** The retry timer's step, under the view's lock: the timer is done. */
    static void clearRetryTimer(MNUserProfileView view) {
        if (view.retryTimer != null) {
            view.retryTimer.cancel();
            view.retryTimer = null;
        }
    }

    /** A page failed to load: the error shows, and a retry is due (one at a time). */
    static void showLoadError(MNUserProfileView view, String description) {
        // Touches views, so it must run on the UI thread.
        view.errorView.setText(description);
        view.errorView.setVisibility(View.VISIBLE);
        synchronized (view) {
            // At most one pending retry. A detached view gets none, since onDetachedFromWindow has
            // already cancelled and would not cancel again. A daemon timer does not keep the
            // process alive.
            if (view.retryTimer == null && view.isAttachedToWindow()) {
                view.retryTimer = new Timer(true);
                view.retryTimer.schedule(new ProfileTimerTask(view), RETRY_DELAY);
            }
        }
    }

    static boolean isKnownHost(MNUserProfileView view, String host) {
        return view.knownHosts.contains(host);
    }

    /** Before the welcome page loads, or the navigation bar's script gets a link: an old error goes. */
    static void hideError(MNUserProfileView view) {
        view.errorView.setVisibility(View.GONE);
    }
}
