package com.quabelia.multinet.providers;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.quabelia.multinet.core.MNSession;
import com.quabelia.multinet.core.ProfileInfo;
import com.quabelia.multinet.core.ProfileResult;
import com.quabelia.multinet.core.SeparatedText;
import com.quabelia.multinet.core.ServerRequest;
import com.quabelia.multinet.core.TextResultListener;
import com.quabelia.multinet.core.a.XmlUtils;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * The achievements provider. It holds the game's achievement list, which it loads from the web
 * server (achievements.xml: an "achievement" element with "id", "name" and "icon" for each), and
 * the ids that the logged-in user has unlocked: the server sends them on plugin
 * com.quabelia.mn.at (CacheSyncListener), and they are stored in the session under a key of the
 * user's own, one id a line. Its listeners are AchievementsEventListeners, told on the main thread.
 */
public final class ShopStore {
    /**
     * Sorted and free of duplicates, so joinIds writes the ids in ascending order, each once.
     */
    final TreeSet<Integer> itemIds = new TreeSet<Integer>();
    private final MNSession session;
    private final CacheSyncListener cacheSync;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Written on the main thread and read by getAchievement from any thread. The list is replaced
     * whole, never changed after it is published.
     */
    private volatile List<Map<String, String>> achievements;

    public ShopStore(MNSession session) {
        this.session = session;
        this.cacheSync = new CacheSyncListener(this, session);
    }

    public void shutdown() {
        cacheSync.close();
    }

    public void addEventHandler(AchievementsEventListener listener) {
        cacheSync.listeners.add(listener);
    }

    public void removeEventHandler(AchievementsEventListener listener) {
        cacheSync.listeners.remove(listener);
    }

    /** The list has not been loaded yet. */
    public boolean isListUpdateNeeded() {
        return achievements == null;
    }

    /** Loads the achievement list, once the session knows the web server. */
    public void updateList() {
        // With no web server yet, nothing loads and no listener is told; isListUpdateNeeded stays
        // true.
        final String web = session.getWebServerUrl();
        if (web != null) {
            new ServerRequest(new TextResultListener() {
                // Runs on the download thread; listLoaded posts the result to the main thread.
                public void deliverText(ProfileInfo request, String xml) {
                    listLoaded(web, xml);
                }

                // A failure is only logged. The list stays as it was, so a later updateList can
                // try again.
                public void deliver(ProfileInfo request, ProfileResult result) {
                    Log.w("ShopStore", "achievement list: " + result.code + " " + result.message);
                }
            }).load(web + "/achievements.xml");
        }
    }

    /** The achievement's "id", "name" and "icon" (an address), or null while it is not in the list. */
    public Map<String, String> getAchievement(int id) {
        List<Map<String, String>> list = achievements;
        if (list != null) {
            for (Map<String, String> achievement : list) {
                // Ids are compared as text: an id of 7 matches "7" but not "07".
                if (String.valueOf(id).equals(achievement.get("id"))) {
                    return achievement;
                }
            }
        }
        return null;
    }

    private void listLoaded(String web, String xml) {
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
            List<Map<String, String>> list = new ArrayList<Map<String, String>>();
            for (Object element : XmlUtils.parseElementList(doc.getDocumentElement(), "achievement")) {
                @SuppressWarnings("unchecked")
                Map<String, String> achievement = (Map<String, String>) element;
                if (achievement.get("icon") != null) {
                    // The icon is resolved against the web server address with a trailing slash.
                    // "img/a.png" becomes web + "/img/a.png"; an absolute address stays as it is.
                    achievement.put("icon", new URL(new URL(web + "/"), achievement.get("icon")).toString());
                }
                list.add(achievement);
            }
            // Setting the list and telling listeners in one main-thread step means no listener is
            // told before the list is there.
            main.post(() -> {
                achievements = list;
                if (cacheSync.listeners != null) {
                    cacheSync.listeners.dispatch(l -> ((AchievementsEventListener) l).onGameAchievementListUpdated());
                }
            });
        } catch (Exception e) {
            // Any error, whether in the parse or in an icon address, drops the whole new list and
            // keeps the old one.
            Log.w("ShopStore", "achievement list", e);
        }
    }

    /** The id at the start of an entry of the server's list. */
    static String extractId(String entry) {
        // Reads digits from the start only: "12 name" gives "12". An entry that does not start
        // with a digit gives "", which Integer.valueOf rejects.
        int end = 0;
        while (end < entry.length() && Character.isDigit(entry.charAt(end))) {
            end++;
        }
        return entry.substring(0, end);
    }

    /** Replaces the set with the ids stored for the session's user. */
    static void loadStoredIds(ShopStore store, MNSession session) {
        synchronized (store) {
            store.itemIds.clear();
            String stored = session.getStoredValue(storageKey(session.getUserId()));
            if (stored != null) {
                // split drops trailing empty lines. An empty stored text still gives one "", which
                // the catch skips.
                for (String id : stored.split("\n")) {
                    try {
                        store.itemIds.add(Integer.valueOf(extractId(id)));
                    } catch (NumberFormatException e) {
                        // an empty line
                    }
                }
            }
        }
    }

    /** Adds the id; true when it was not in the set. */
    static boolean addId(ShopStore store, int id) {
        return store.itemIds.add(Integer.valueOf(id));
    }

    /** The key of the user's stored ids. */
    static String storageKey(long userId) {
        // Example: user 42 gives "mn.achievements.42".
        return "mn.achievements." + userId;
    }

    /**
     * Writes the format that loadStoredIds reads: String.valueOf of each id, one id a line.
     */
    static String joinIds(Collection ids) {
        SeparatedText text = new SeparatedText("\n");
        for (Object id : ids) {
            text.append(String.valueOf(id));
        }
        return text.toString();
    }
}
