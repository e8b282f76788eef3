/*
 * Runs the glue under Robolectric and prints what a host would see. It prints the login state
 * before and after the server replies, hides and shows the play button, and sends the SMS pack and
 * reports its state. Work posted to the main looper runs only when idle() drains it, so each
 * printout follows a drain. MNDirect is shut down at the end.
 */
package lt.fenrania.quabelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.letang.framework.plugin.cz.LTCharge;
import com.quabelia.multinet.MNDirect;
import com.quabelia.multinet.MNDirectUIHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's example: the host's part for the app's SDK glue, under Robolectric, with the SDK's
 * server stand-ins. Run it with: mvn -B test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    @Test
    public void run() {
        // Sends Android log output to stdout, in line with the printed results.
        ShadowLog.stream = System.out;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Set before init, as the tests also do, so the glue has a host activity.
        LTCharge.hostActivity = host;

        QuabeLia.initQuabeLia();
        // Before the looper runs, this prints false.
        System.out.println("EXAMPLE logged in before the server answers: " + QuabeLia.getUserInfo());
        idle();
        System.out.println("EXAMPLE logged in: " + QuabeLia.getUserInfo() + ", dashboard shown: "
                + (MNDirectUIHelper.dashboard != null && MNDirectUIHelper.dashboard.isShowing()));

        // 1 hides the play button and 2 shows it again.
        QuabeLia.setShowButton(1);
        QuabeLia.setShowButton(2);
        idle();

        QuabeLia.implementsSMS();
        QuabeLia.sendSMS();
        idle();
        System.out.println("EXAMPLE SMS pack state: " + QuabeLia.getSMSstate() + " (101: not paid)");
        MNDirect.shutdown();
    }

    private static void idle() {
        // Runs every task queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
