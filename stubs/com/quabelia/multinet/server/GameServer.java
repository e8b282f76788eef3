/*
 * Stand-in for the SDK's game server, which can't be had. It runs in the app's process, keeps its
 * users' data in memory while the process lives, and answers each connected MNSession later, on
 * the main thread, in the plugin message formats that the SDK's handlers read:
 * - login: a game id or secret other than multinet.properties' is answered with the error
 *   BAD_LOGIN; otherwise it sends the web server's address (WebServer), logs in the guest of
 *   multinet.properties (id, name, avatar on the web server), then sends the guest's unlocked
 *   achievements (com.quabelia.mn.at "p") and virtual items (com.quabelia.mn.vi "p").
 * - com.quabelia.mn.vi "c<client transaction id>" and lines "<pack id>\t<count>": a checkout of
 *   virtual-shop packs. It charges nothing, so it answers unpaid (an "f" transaction with the error
 *   NOT_PAID) unless a test's own call to setPaid(true) makes it answer paid (an "a" transaction
 *   granting each pack as the item of the same id).
 * - com.quabelia.mn.grc "g<room id>:<key>": the room's cookie under that key ("s", without data
 *   when there is none).
 * A request of these plugins that can't be read is answered with the error BAD_REQUEST.
 * Its static calls are what the server's own side does: unlock an achievement, keep a room's
 * cookie, start, finish or cancel the room's game, in which a robot player takes part, and the
 * robot's score progress.
 */
package com.quabelia.multinet.server;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quabelia.multinet.GameMessage;
import com.quabelia.multinet.MNGameParams;
import com.quabelia.multinet.core.MNSession;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;

public final class GameServer {
    /** The error code of an unpaid checkout. */
    public static final int NOT_PAID = 1;
    /** The error code of a login with a wrong game id or secret. */
    public static final int BAD_LOGIN = 2;
    /** The error code of a plugin request that can't be read. */
    public static final int BAD_REQUEST = 3;
    private static final String ACHIEVEMENTS = "com.quabelia.mn.at";
    private static final String ITEMS = "com.quabelia.mn.vi";
    private static final String ROOM_COOKIES = "com.quabelia.mn.grc";
    private static final Properties settings = new Properties();
    private static final ArrayList<GameServer> connections = new ArrayList<GameServer>();
    private static final HashMap<Long, TreeSet<Integer>> unlocked = new HashMap<Long, TreeSet<Integer>>();
    private static final HashMap<Long, TreeMap<Integer, Long>> items = new HashMap<Long, TreeMap<Integer, Long>>();
    private static final HashMap<String, String> roomCookies = new HashMap<String, String>();
    /** The robot player in the game room (user id 2, room id 2). */
    private static final GameMessage robot = new GameMessage(2, 2, "Robot", null);
    private static boolean paid;
    private static long transactions;

    static {
        try (InputStream in = GameServer.class.getResourceAsStream("/multinet.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private final MNSession client;
    private final Handler main = new Handler(Looper.getMainLooper());
    private long userId;

    public GameServer(MNSession client) {
        this.client = client;
    }

    /** For tests only: makes later checkouts answer paid (true) or unpaid (false). */
    public static synchronized void setPaid(boolean answer) {
        paid = answer;
    }

    public void login(int gameId, String gameSecret) {
        if (!settings.getProperty("game_id").equals(String.valueOf(gameId))
                || !settings.getProperty("game_secret").equals(gameSecret)) {
            main.post(() -> client.onServerError(BAD_LOGIN, "wrong game id or secret"));
            return;
        }
        String web = null;
        try {
            web = WebServer.start(settings.getProperty("web_server_host"), settings.getProperty("web_root"));
        } catch (IOException e) {
            Log.w("GameServer", "no web server", e);
        }
        final String webServer = web;
        final String avatar = web == null ? null : web + "/" + settings.getProperty("guest_avatar");
        final long id = Long.parseLong(settings.getProperty("guest_user_id"));
        synchronized (GameServer.class) {
            userId = id;
            connections.add(this);
            answer(() -> client.onServerConfig(webServer));
            answer(() -> client.onServerLogin(id, settings.getProperty("guest_user_name"), avatar));
            ArrayList<String> ids = new ArrayList<String>();
            for (Integer achievement : unlocked(id)) {
                ids.add(achievement.toString());
            }
            send(ACHIEVEMENTS, "p" + String.join("\n", ids), null);
            ArrayList<String> inventory = new ArrayList<String>();
            for (Map.Entry<Integer, Long> item : items(id).entrySet()) {
                inventory.add(item.getKey() + "\t" + item.getValue());
            }
            send(ITEMS, "p" + String.join("\n", inventory), null);
        }
    }

    public void logout() {
        synchronized (GameServer.class) {
            connections.remove(this);
        }
    }

    /** A plugin message from the client; one that can't be read is answered with an error. */
    public void receive(String plugin, String payload) {
        try {
            if (plugin.equals(ITEMS) && payload.startsWith("c")) {
                checkout(payload.substring(1).split("\n"));
            } else if (plugin.equals(ROOM_COOKIES) && payload.startsWith("g")) {
                String[] request = payload.substring(1).split(":");
                String key = Integer.parseInt(request[0]) + ":" + Integer.parseInt(request[1]);
                String cookie;
                synchronized (GameServer.class) {
                    cookie = roomCookies.get(key);
                }
                send(ROOM_COOKIES, "g" + key + ":0:s" + (cookie == null ? "" : ":" + cookie), null);
            }
        } catch (RuntimeException e) {
            Log.w("GameServer", "bad request " + plugin + " " + payload, e);
            answer(() -> client.onServerError(BAD_REQUEST, "bad request " + plugin));
        }
    }

    public static synchronized void unlockAchievement(long userId, int id) {
        unlocked(userId).add(Integer.valueOf(id));
        for (GameServer c : connections) {
            if (c.userId == userId) {
                c.send(ACHIEVEMENTS, "a" + id, null);
            }
        }
    }

    public static synchronized void putRoomCookie(int roomId, int key, String data) {
        roomCookies.put(roomId + ":" + key, data);
    }

    /** The room's game starts, and the robot says that it is one. */
    public static synchronized void startGame() {
        for (GameServer c : connections) {
            c.answer(() -> c.client.onServerStartGame(new MNGameParams()));
            c.send("com.quabelia.mn.robotscore", "irobot:" + robot.b, robot);
        }
    }

    /** The robot's place and score so far. */
    public static synchronized void robotScore(int place, long score) {
        for (GameServer c : connections) {
            c.send("com.quabelia.mn.ps1", place + ":" + score, robot);
        }
    }

    /** The room's game ends, and the robot leaves. */
    public static synchronized void finishGame() {
        for (GameServer c : connections) {
            c.answer(c.client::onServerFinishGame);
            c.answer(() -> c.client.onServerPlayerLeft(robot));
        }
    }

    /** The room's game is cancelled, and the robot leaves. */
    public static synchronized void cancelGame() {
        for (GameServer c : connections) {
            c.answer(c.client::onServerCancelGame);
            c.answer(() -> c.client.onServerPlayerLeft(robot));
        }
    }

    private void checkout(String[] request) {
        synchronized (GameServer.class) {
            String header = "\t" + Long.parseLong(request[0]) + "\t" + userId + "\n";
            ArrayList<String> grant = new ArrayList<String>();
            TreeMap<Integer, Long> inventory = new TreeMap<Integer, Long>(items(userId));
            for (int i = 1; i < request.length; i++) {
                String[] pack = request[i].split("\t");
                int id = Integer.parseInt(pack[0]);
                long count = Long.parseLong(pack[1]);
                inventory.merge(Integer.valueOf(id), Long.valueOf(count), Long::sum);
                grant.add(id + "\t" + count);
            }
            transactions++;
            if (paid) {
                items.put(Long.valueOf(userId), inventory);
                send(ITEMS, "a" + transactions + header + String.join("\n", grant), null);
            } else {
                send(ITEMS, "f" + transactions + header + NOT_PAID + "\tnot paid", null);
            }
        }
    }

    private static TreeSet<Integer> unlocked(long userId) {
        return unlocked.computeIfAbsent(Long.valueOf(userId), k -> new TreeSet<Integer>());
    }

    private static TreeMap<Integer, Long> items(long userId) {
        return items.computeIfAbsent(Long.valueOf(userId), k -> new TreeMap<Integer, Long>());
    }

    private void send(String plugin, String payload, GameMessage sender) {
        answer(() -> client.onServerMessage(plugin, payload, sender));
    }

    /** Runs the answer on the main thread later, if this client is still connected then. */
    private void answer(Runnable answer) {
        main.post(() -> {
            boolean connected;
            synchronized (GameServer.class) {
                connected = connections.contains(this);
            }
            if (connected) {
                answer.run();
            }
        });
    }
}
