/*
 * Exercises the session's providers against the in-process GameServer under Robolectric: the
 * achievement store, the score and robot score trackers, the virtual shop checkout, room cookies
 * and the feed message handler. All tests share one MNSession built on the test application. Each
 * logs in, drives the server or the session, and idles the main looper so replies and provider
 * callbacks land before the assertions. logout shuts the session down and clears the server's paid
 * flag, which the checkout test turns on.
 */
package com.quabelia.multinet.providers;

import static com.quabelia.multinet.MainLooper.idle;
import static com.quabelia.multinet.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quabelia.multinet.ErrorDetails;
import com.quabelia.multinet.GameMessage;
import com.quabelia.multinet.core.MNSession;
import com.quabelia.multinet.core.SessionEventHandler;
import com.quabelia.multinet.server.GameServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {
    private final MNSession session = new MNSession(RuntimeEnvironment.getApplication(), 47300, "YOUR_GAME_SECRET");
    private final List<String> events = new ArrayList<String>();

    @After
    public void logout() {
        session.shutdown();
        GameServer.setPaid(false);
    }

    @Test
    public void theListLoadsAndAnUnlockFromTheServerReachesTheListenersAndTheStoredSet() throws Exception {
        ShopStore achievements = new ShopStore(session);
        achievements.addEventHandler(new AchievementsEventListener() {
            public void onGameAchievementListUpdated() {
                events.add("list");
            }

            public void onAchievementUnlocked(int id) {
                events.add("unlocked " + id);
            }
        });
        session.login();
        idle();
        achievements.updateList();
        // updateList finishes on other threads, so the test polls the looper until the store no
        // longer needs an update, and only then reads achievement 2.
        idleUntil(() -> !achievements.isListUpdateNeeded());
        assertEquals("Sharpshooter", achievements.getAchievement(2).get("name"));

        // An unlock pushed by the server must reach the listener, the in-memory id set and the
        // stored value. The stored value holds one id per line under the storageKey of the same id
        // passed here.
        GameServer.unlockAchievement(1001, 2);
        idle();
        assertEquals(List.of("list", "unlocked 2"), events);
        assertTrue(achievements.itemIds.contains(2));
        assertTrue(Arrays.asList(session.getStoredValue(ShopStore.storageKey(1001)).split("\n")).contains("2"));
    }

    @Test
    public void aRobotsScoreProgressIsRankedWhileTheGameRunsAndTheRobotGoesWhenItLeaves() throws Exception {
        ScoreTracker scores = new ScoreTracker(session);
        RobotScoreTracker robots = new RobotScoreTracker(session);
        // robotIds is private, so reflection reads which robots the tracker currently follows.
        Field robotIds = RobotScoreTracker.class.getDeclaredField("robotIds");
        robotIds.setAccessible(true);
        session.login();
        GameServer.startGame();
        GameServer.robotScore(1, 1500);
        idle();
        assertEquals(1500, scores.ranking.get(0).score);
        assertEquals(1, scores.ranking.get(0).rank);
        assertEquals(Set.of(2), new HashSet<Object>((Set<?>) robotIds.get(robots)));

        // Once the game has finished, a later robot score leaves the ranking at 1500, and the
        // tracker's robot set is empty.
        GameServer.finishGame();
        GameServer.robotScore(1, 2000);
        idle();
        assertEquals(1500, scores.ranking.get(0).score);
        assertTrue(((Set<?>) robotIds.get(robots)).isEmpty());
    }

    @Test
    public void aCheckoutFailsUnpaidAndGrantsThePackWhenPaid() {
        ShopProvider items = new ShopProvider(session);
        MNVShopProvider shop = new MNVShopProvider(session, items);
        shop.addEventHandler(new bg() {
            public void a() {
                events.add("paid");
            }

            public void a(g_2 failure) {
                events.add("failed " + failure.a());
            }
        });
        session.login();
        idle();
        long owned = owned(items);
        // The first checkout runs while the server is unpaid. The handler records
        // GameServer.NOT_PAID, and the owned value stays the same.
        shop.execCheckoutVShopPacks(new int[] {700202}, new int[] {1}, items.b());
        idle();
        assertEquals(List.of("failed " + GameServer.NOT_PAID), events);
        assertEquals(owned, owned(items));

        // Once the server is paid, the same checkout reports success and raises the owned value by
        // exactly one.
        GameServer.setPaid(true);
        shop.execCheckoutVShopPacks(new int[] {700202}, new int[] {1}, items.b());
        idle();
        assertEquals(List.of("failed " + GameServer.NOT_PAID, "paid"), events);
        assertEquals(owned + 1, owned(items));
    }

    /**
     * Finds the pending item whose count field equals the pack id and returns its timestamp field,
     * which the test treats as the owned quantity. Returns 0 when no such item is pending.
     */
    private static long owned(ShopProvider items) {
        for (TimedCount item : items.pendingItems) {
            if (item.count == 700202) {
                return item.timestamp;
            }
        }
        return 0;
    }

    @Test
    public void aRoomCookieRequestIsAnsweredAndAnUnreadableOneGetsAnError() {
        ShopHost cookies = new ShopHost(session);
        session.addEventHandler(new SessionEventHandler() {
            @Override
            public void onMessage(String plugin, String payload, GameMessage sender) {
                // Only messages on the cookie plugin's channel are recorded, while errors are
                // recorded whatever their source.
                if (plugin.equals("com.quabelia.mn.grc")) {
                    events.add(payload);
                }
            }

            @Override
            public void errorOccurred(ErrorDetails error) {
                events.add(error.code + " " + error.message);
            }
        });
        session.login();
        // For (7, 1) the stored cookie comes back with its value, and for (7, 2) the reply carries
        // none. The bare plugin message "g7" cannot be read and yields a BAD_REQUEST error. All
        // three arrive in this order once the looper idles.
        GameServer.putRoomCookie(7, 1, "red:team");
        cookies.reqGameRoomCookie(7, 1);
        cookies.reqGameRoomCookie(7, 2);
        session.sendPluginMessage("com.quabelia.mn.grc", "g7");
        idle();
        assertEquals(List.of("g7:1:0:s:red:team", "g7:2:0:s", GameServer.BAD_REQUEST + " bad request com.quabelia.mn.grc"), events);
    }

    @Test
    public void aFeedMessageWithoutATabIsDroppedAndTheNextHandlerStillGetsIt() {
        // The provider is created before the test's handler is added. Calling onServerMessage
        // directly skips the server and the looper. The later handler must still receive the
        // payload unchanged.
        new ShopProvider(session);
        session.addEventHandler(new SessionEventHandler() {
            @Override
            public void onMessage(String plugin, String payload, GameMessage sender) {
                events.add(payload);
            }
        });
        session.onServerMessage("com.quabelia.mn.vi", "f1\t2\t3\n500", null);
        assertEquals(List.of("f1\t2\t3\n500"), events);
    }
}
