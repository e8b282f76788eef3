package com.quabelia.multinet.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quabelia.multinet.ErrorDetails;
import com.quabelia.multinet.GameMessage;
import com.quabelia.multinet.MNGameParams;
import com.quabelia.multinet.server.GameServer;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The SDK's session with the game server: the login status and the user, the configuration that
 * the server sends (the web server's address), the values stored on the device (each user's under
 * keys of its own), and the handlers that get the server's events, errors and plugin messages.
 * The server (GameServer) answers on the main thread, through the onServer... methods.
 */
public class MNSession {
    /**
     * isOnline counts every status other than 0 and 1 as online.
     */
    public static final int MN_OFFLINE = 0;
    public static final int MN_CONNECTING = 1;
    public static final int MN_LOGGEDIN = 50;

    private final int gameId;
    private final String gameSecret;
    private final SharedPreferences values;
    private final AppVersionInfo appVersionInfo;
    private final Map<String, String> extraQueryParams = new HashMap<String, String>();
    private final ListenerList handlers = new ListenerList();
    private final StatusNotifier statusNotifier = new StatusNotifier();
    private GameServer server;
    private int status = MN_OFFLINE;
    private GameMessage user;
    private String webServerUrl;

    public MNSession(Context context, int gameId, String gameSecret) {
        this.gameId = gameId;
        this.gameSecret = gameSecret;
        // Stored in the app's private preferences file "MNSession", so values outlive the session.
        this.values = context.getSharedPreferences("MNSession", Context.MODE_PRIVATE);
        this.appVersionInfo = new AppVersionInfo(context);
    }

    /** Connects to the game server, which logs the game's guest in. */
    public void login() {
        // Ignored while a server exists, so a repeated login does not reconnect.
        if (server == null) {
            server = new GameServer(this);
            // Set before the server is asked, so handlers see connecting before any answer.
            setStatus(MN_CONNECTING);
            server.login(gameId, gameSecret);
        }
    }

    /** Disconnects from the server: nobody is logged in and the session is offline. */
    public void logout() {
        if (server != null) {
            server.logout();
            // Cleared so a later login can connect again.
            server = null;
        }
        // Handlers are told of a user change only when somebody was logged in.
        if (user != null) {
            setUser(null);
        }
        // No event when already offline.
        setStatus(MN_OFFLINE);
    }

    /** Logs out and drops every handler. */
    public void shutdown() {
        logout();
        // After logout, so handlers still hear the offline status before they are dropped.
        handlers.clearAll();
    }

    public void sendPluginMessage(String plugin, String payload) {
        if (server != null) {
            // Dropped while there is no server.
            server.receive(plugin, payload);
        }
    }

    public void addEventHandler(SessionEventHandler handler) {
        handlers.add(handler);
    }

    public void removeEventHandler(SessionEventHandler handler) {
        handlers.remove(handler);
    }

    /** The same as addEventHandler. */
    public void addListener(SessionEventHandler handler) {
        addEventHandler(handler);
    }

    /** The same as removeEventHandler. */
    public void removeListener(SessionEventHandler handler) {
        removeEventHandler(handler);
    }

    public StatusNotifier getStatusNotifier() {
        return statusNotifier;
    }

    /** Logged in (neither offline nor connecting). */
    public boolean isOnline() {
        // For example, status 50 is online, and 0 or 1 is not.
        return status != MN_OFFLINE && status != MN_CONNECTING;
    }

    /** The logged-in user, or null. */
    public GameMessage getUserInfo() {
        return user;
    }

    public long getUserId() {
        // 0 when nobody is logged in.
        return user == null ? 0 : user.a;
    }

    /** The same as getUserId. */
    public long getMyUserId() {
        return getUserId();
    }

    public String getUserName() {
        return user == null ? null : user.c;
    }

    public void storeValue(String key, String value) {
        // apply changes the value in memory at once and writes it to disk in the background.
        values.edit().putString(key, value).apply();
    }

    /** The value stored under the key, or null. */
    public String getStoredValue(String key) {
        return values.getString(key, null);
    }

    public int getGameId() {
        return gameId;
    }

    /** An id made for this device on first use and kept. */
    public String getDeviceId() {
        String id = getStoredValue("mn.device_id");
        if (id == null) {
            // Made once, then read from the stored values on every later call.
            id = UUID.randomUUID().toString();
            storeValue("mn.device_id", id);
        }
        return id;
    }

    /** The web server's address (no "/" at the end), or null until the server has sent it. */
    public String getWebServerUrl() {
        return webServerUrl;
    }

    public AppVersionInfo getAppVersionInfo() {
        return appVersionInfo;
    }

    /** Parameters added to the web pages' addresses. */
    public Map<String, String> getExtraQueryParams() {
        return extraQueryParams;
    }

    /** The server's configuration has come. */
    public void onServerConfig(String webServerUrl) {
        this.webServerUrl = webServerUrl;
        statusNotifier.notifyStatus(0);
    }

    /** The server has logged the user in. */
    public void onServerLogin(long userId, String userName, String avatarUrl) {
        // The user is set before the status, so status handlers already find getUserInfo filled.
        setUser(new GameMessage(userId, 1, userName, avatarUrl));
        setStatus(MN_LOGGEDIN);
    }

    /** The server answered with an error. */
    public void onServerError(int code, String message) {
        // Every handler gets its own ErrorDetails.
        handlers.dispatch(h -> ((SessionEventHandler) h).errorOccurred(new ErrorDetails(code, message)));
    }

    public void onServerMessage(String plugin, String payload, GameMessage sender) {
        handlers.dispatch(h -> ((SessionEventHandler) h).onMessage(plugin, payload, sender));
    }

    public void onServerPlayerLeft(GameMessage player) {
        handlers.dispatch(h -> ((SessionEventHandler) h).onPlayerLeft(player));
    }

    public void onServerStartGame(MNGameParams params) {
        handlers.dispatch(h -> ((SessionEventHandler) h).doStartGameWithParams(params));
    }

    public void onServerFinishGame() {
        handlers.dispatch(h -> ((SessionEventHandler) h).doFinishGame());
    }

    public void onServerCancelGame() {
        handlers.dispatch(h -> ((SessionEventHandler) h).doCancelGame());
    }

    private void setUser(GameMessage newUser) {
        user = newUser;
        // Read once before the dispatch. It is 0 when the user is cleared.
        long id = getUserId();
        handlers.dispatch(h -> {
            ((SessionEventHandler) h).onSync(id);
            ((SessionEventHandler) h).setUserId(id);
        });
    }

    private void setStatus(int newStatus) {
        int oldStatus = status;
        // No event for a status equal to the current one.
        if (newStatus != oldStatus) {
            status = newStatus;
            handlers.dispatch(h -> {
                SessionEventHandler handler = (SessionEventHandler) h;
                handler.sessionStatusChanged(newStatus, oldStatus);
                handler.onNetworkChanged(newStatus, oldStatus);
                // onStateChange takes the old status first, the reverse of the two calls above.
                handler.onStateChange(oldStatus, newStatus);
            });
        }
    }

    /** The app's version, as the manifest gives it. */
    public static final class AppVersionInfo {
        private String extVersion;
        private String intVersion;

        AppVersionInfo(Context context) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                extVersion = info.versionName;
                // versionCode as text, for example 12 becomes "12".
                intVersion = String.valueOf(info.versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                // both stay null, and the web pages get no version
            }
        }

        public String getExtVersion() {
            return extVersion;
        }

        public String getIntVersion() {
            return intVersion;
        }
    }
}
