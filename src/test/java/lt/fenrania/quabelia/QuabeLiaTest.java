/*
 * Tests the SDK glue under Robolectric. Before each test a new host activity is stored in
 * LTCharge.hostActivity. After each test the server is set back to unpaid and MNDirect is shut
 * down, so no state carries into the next test. Each test triggers initQuabeLia or a GameServer
 * event, drains the main looper with idle or idleUntil, and then inspects the host's content and
 * dialogs. find searches the view tree recursively, and shown looks for a visible text.
 */
package lt.fenrania.quabelia;

import static com.quabelia.multinet.MainLooper.idle;
import static com.quabelia.multinet.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.letang.framework.plugin.cz.LTCharge;
import com.quabelia.multinet.MNDirect;
import com.quabelia.multinet.MNDirectUIHelper;
import com.quabelia.multinet.server.GameServer;

import java.util.ArrayList;
import java.util.List;

import lt.fenrania.Tstore.IAPSMS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class QuabeLiaTest {
    private Activity host;

    @Before
    public void host() {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        LTCharge.hostActivity = host;
    }

    @After
    public void stop() {
        // A paid server left by one test would otherwise make the next test's SMS pack end paid.
        GameServer.setPaid(false);
        MNDirect.shutdown();
    }

    @Test
    public void userInfoIsThereOnlyAfterLoginAndReInitsLeaveTheContentAsOneInit() {
        QuabeLia.initQuabeLia();
        // The child count is taken before login is processed; the count after idle must match it.
        int children = ((ViewGroup) content()).getChildCount();
        // Login completes only when the looper runs, so asking twice first gives false both times.
        assertFalse(QuabeLia.getUserInfo());
        assertFalse(QuabeLia.getUserInfo());
        idle();
        assertEquals(children, ((ViewGroup) content()).getChildCount());
        assertTrue(QuabeLia.getUserInfo());
        assertEquals(1001, MNDirect.getSession().getUserInfo().a);
        assertEquals("Guest", MNDirect.getSession().getUserInfo().c);
        // The avatar URL is the session's web server URL followed by /guest.png.
        assertEquals(MNDirect.getSession().getWebServerUrl() + "/guest.png", MNDirect.getSession().getUserInfo().getAvatarUrl());
    }

    @Test
    public void initShowsThePlayButtonTopRightAndTheDashboardOnTheWelcomePageUntilBack() {
        QuabeLia.initQuabeLia();
        idle();
        // find searches depth first, so this is the first Button under the content view.
        Button play = find(content(), Button.class).get(0);
        assertEquals("Play", play.getText().toString());
        assertEquals(Gravity.TOP | Gravity.RIGHT, ((FrameLayout.LayoutParams) play.getLayoutParams()).gravity);
        assertEquals(View.VISIBLE, play.getVisibility());
        Dialog dashboard = ShadowDialog.getLatestDialog();
        assertTrue(dashboard.isShowing());
        String web = MNDirect.getSession().getWebServerUrl();
        assertTrue(web.startsWith("http://localhost:"));
        List<String> loaded = new ArrayList<String>();
        for (WebView page : find(dashboard.getWindow().getDecorView(), WebView.class)) {
            loaded.add(shadowOf(page).getLastLoadedUrl());
        }
        // The dashboard's first web view has loaded nothing; the second shows the welcome page for
        // this game.
        assertNull(loaded.get(0));
        assertTrue(loaded.get(1), loaded.get(1).startsWith(web + "/welcome.php?game_id=47300&dev_id="));

        // Back closes the dashboard and clears the static MNDirectUIHelper.dashboard.
        dashboard.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(dashboard.isShowing());
        assertNull(MNDirectUIHelper.dashboard);
    }

    @Test
    public void setShowButtonHidesAndShowsThePlayButton() {
        QuabeLia.initQuabeLia();
        idle();
        Button play = find(content(), Button.class).get(0);
        // 1 sets the play button to GONE, and 2 sets it back to VISIBLE.
        QuabeLia.setShowButton(1);
        idle();
        assertEquals(View.GONE, play.getVisibility());
        QuabeLia.setShowButton(2);
        idle();
        assertEquals(View.VISIBLE, play.getVisibility());
    }

    @Test
    public void afterLoginTheWelcomePopupShowsTheUsersNameAndAvatar() throws Exception {
        QuabeLia.initQuabeLia();
        // idleUntil keeps draining the looper until the popup text is visible, since the popup
        // follows the login reply.
        idleUntil(() -> shown("Welcome, Guest!") != null);
        ViewGroup panel = (ViewGroup) shown("Welcome, Guest!").getParent();
        // The avatar's image has loaded as a bitmap drawable.
        assertTrue(find(panel, ImageView.class).get(0).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void anUnlockShowsTheAchievementPopup() throws Exception {
        QuabeLia.initQuabeLia();
        // Waits until the achievements list is up to date, so achievement 1 is shown by its name.
        idleUntil(() -> !MNDirect.getAchievementsProvider().isListUpdateNeeded());
        GameServer.unlockAchievement(1001, 1);
        idleUntil(() -> shown("Achievement unlocked: First mission") != null);
        GameServer.unlockAchievement(1001, 3);
        idleUntil(() -> shown("Achievement unlocked: #3") != null);
        ImageView icon = find((View) shown("Achievement unlocked: #3").getParent(), ImageView.class).get(0);
        // Achievement 3 is shown by number, and its icon drawable holds no bitmap.
        assertNull(((BitmapDrawable) icon.getDrawable()).getBitmap());
    }

    @Test
    public void theSmsPackEndsUnpaidUnlessTheServerIsSetPaid() {
        QuabeLia.initQuabeLia();
        QuabeLia.implementsSMS();
        idle();
        QuabeLia.sendSMS();
        // The state is 0 before the looper runs, 101 once the unpaid reply arrives, and 100 after
        // the server is set to paid.
        assertEquals(0, QuabeLia.getSMSstate());
        idle();
        assertEquals(101, QuabeLia.getSMSstate());
        GameServer.setPaid(true);
        QuabeLia.sendSMS();
        idle();
        assertEquals(100, QuabeLia.getSMSstate());
    }

    @Test
    public void aStartedGameRestartsTheHostActivityAndGoingBackHidesTheDashboard() {
        QuabeLia.initQuabeLia();
        idle();
        GameServer.startGame();
        idle();
        // filterEquals compares action, data, type, component and categories, so the started
        // activity matches the host's own intent.
        assertTrue(host.getIntent().filterEquals(shadowOf(host).getNextStartedActivity()));
        assertNull(MNDirectUIHelper.dashboard);

        MNDirectUIHelper.showDashboard();
        assertTrue(MNDirectUIHelper.dashboard.isShowing());
        // The handler's go-back drains away the dashboard that showDashboard just opened.
        QuabeLia.eventHandler.mnDirectViewDoGoBack();
        idle();
        assertNull(MNDirectUIHelper.dashboard);
    }

    @Test
    public void aFinishedGameShowsTheHighScorePopup() {
        QuabeLia.initQuabeLia();
        idle();
        assertNull(shown("Game over. See the high scores."));
        GameServer.finishGame();
        idle();
        assertTrue(shown("Game over. See the high scores.") != null);
    }

    @Test
    public void theIapPurchaseShowsTheChargeDialogOnTheHostActivity() {
        // Works without initQuabeLia: the charge dialog opens on LTCharge.hostActivity and uses
        // the argument as its message.
        IAPSMS.sendSMS("10 grenades");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("10 grenades", shadowOf(dialog).getMessage().toString());
    }

    private View content() {
        return host.findViewById(android.R.id.content);
    }

    /** The visible text view under the host's content that shows the text. */
    private TextView shown(String text) {
        for (TextView view : find(content(), TextView.class)) {
            // isShown is true only when the view and all of its ancestors are visible, so hidden
            // popups do not match.
            if (view.isShown() && view.getText().toString().equals(text)) {
                return view;
            }
        }
        return null;
    }

    /**
     * Returns matches in pre-order, with the root first, then each child's subtree in child order.
     */
    private static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
