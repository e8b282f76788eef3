package com.quabelia.multinet;

import android.app.Activity;
import android.content.Intent;

import com.quabelia.multinet.core.MNSession;
import com.quabelia.multinet.providers.BusHolder;
import com.quabelia.multinet.providers.GameRoomHolder;
import com.quabelia.multinet.providers.MNServerInfoProvider;
import com.quabelia.multinet.providers.MNVShopProvider;
import com.quabelia.multinet.providers.RobotScoreHolder;
import com.quabelia.multinet.providers.ScoreServiceHolder;
import com.quabelia.multinet.providers.SessionHandle;
import com.quabelia.multinet.providers.ShopFacade;
import com.quabelia.multinet.providers.ShopHost;
import com.quabelia.multinet.providers.ShopProvider;
import com.quabelia.multinet.providers.ShopStore;

/**
 * The SDK's entry point: init makes the session for the game, its providers and the handler that
 * hands game events to the game, binds the host activity and logs in. Called on the main thread.
 */
public final class MNDirect {
    private static MNSession session;
    private static GameSessionHandler gameSessionHandler;
    private static ShopProvider vItemsProvider;
    private static MNVShopProvider vShopProvider;
    private static ShopStore achievementsProvider;
    private static ShopHost gameRoomCookiesProvider;
    private static MNServerInfoProvider serverInfoProvider;
    private static GameRoomHolder gameCookiesProvider;
    private static ScoreServiceHolder scoreProgressProvider;
    private static RobotScoreHolder robotScoresProvider;
    private static BusHolder busHolder;
    private static SessionHandle sessionHandle;
    private static ShopFacade shopFacade;

    private MNDirect() {
    }

    /** Starts the SDK, after shutting down an earlier start. */
    public static void init(int gameId, String gameSecret, MNDirectEventHandlerAbstract eventHandler, Activity activity) {
        // Does nothing without a session. Otherwise it drops the earlier start's handlers, popups
        // and providers.
        shutdown();
        // The application context, so the session holds no activity.
        session = new MNSession(activity.getApplicationContext(), gameId, gameSecret);
        vItemsProvider = new ShopProvider(session);
        // Built on the items provider, which must exist first.
        vShopProvider = new MNVShopProvider(session, vItemsProvider);
        achievementsProvider = new ShopStore(session);
        gameRoomCookiesProvider = new ShopHost(session);
        serverInfoProvider = new MNServerInfoProvider(session);
        gameCookiesProvider = new GameRoomHolder(session);
        scoreProgressProvider = new ScoreServiceHolder(session);
        robotScoresProvider = new RobotScoreHolder(session);
        busHolder = new BusHolder(session);
        sessionHandle = new SessionHandle(session);
        shopFacade = new ShopFacade(session);
        gameSessionHandler = new GameSessionHandler(eventHandler);
        // Added before DashboardOpener; ListenerList dispatches in add order, so the game's
        // handler hears each event first.
        session.addEventHandler(gameSessionHandler);
        session.addEventHandler(new DashboardOpener());
        // Bound before login, so the connecting status already finds a host activity to post to.
        MNDirectUIHelper.setHostActivity(activity);
        session.login();
    }

    /** Logs out and drops the popups, the dashboard and the providers; the game gets no more events. */
    public static void shutdown() {
        // session stands for "started": shutdown before init or twice does nothing.
        if (session != null) {
            // Popups go first, while the session they unregister from is still alive.
            MNDirectPopup.shutdown();
            MNDirectUIHelper.closeDashboard();
            // Dropped before the session logs out, so the offline status that follows never
            // reaches the game.
            gameSessionHandler.shutdown();
            shopFacade.shutdown();
            sessionHandle.close();
            busHolder.release();
            robotScoresProvider.close();
            gameCookiesProvider.close();
            serverInfoProvider.shutdown();
            gameRoomCookiesProvider.shutdown();
            achievementsProvider.shutdown();
            vShopProvider.shutdown();
            vItemsProvider.shutdown();
            // Last: its logout tells the remaining handlers the session is offline, then clears
            // them all.
            session.shutdown();
            session = null;
        }
    }

    /** A link that started the app (the intent's data) is handed to the web pages as "app_intent". */
    public static void handleApplicationIntent(Intent intent) {
        if (session != null && intent != null && intent.getDataString() != null) {
            // Replaces an earlier value. Ignored before init, or when the intent carries no data.
            session.getExtraQueryParams().put("app_intent", intent.getDataString());
        }
    }

    /**
     * Null before init and after shutdown.
     */
    public static MNSession getSession() {
        return session;
    }

    public static ShopStore getAchievementsProvider() {
        return achievementsProvider;
    }

    public static MNVShopProvider getVShopProvider() {
        return vShopProvider;
    }

    public static ShopProvider getVItemsProvider() {
        return vItemsProvider;
    }
}
