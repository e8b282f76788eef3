/*
 * Checks, under Robolectric, that an SMS whose every send fails is sent again until the retry
 * limit and then reports status 303 once. The test acts as the radio: it reads each message that
 * the shadow SmsManager recorded and answers its sent intent with a generic failure.
 */
package sms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SmsSchedulerTest {
	@Test
	public void everyFailedTryIsRetriedUntilTheMaximumThenReports303() {
		Application context = RuntimeEnvironment.getApplication();
		List<Integer> statuses = new ArrayList<Integer>();
		// Collects each status code that the scheduler posts on the main looper, in order.
		Handler status = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				statuses.add(m.what);
			}
		};
		SmsScheduler scheduler = new SmsScheduler(context, Looper.getMainLooper(), new RetryConfig(2, 100),
				SmsSender::new, status);
		scheduler.send("5550100", "hello", "t1");

		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		int tries = 0;
		while (statuses.isEmpty() && tries < 10) {
			// Each pass moves the main looper's clock on by 200 ms so that delayed work runs.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
			ShadowSmsManager.TextSmsParams sent = sms.getLastSentTextMessageParams();
			// A pass with no new message isn't counted as a try.
			if (sent == null) {
				continue;
			}
			assertEquals("5550100", sent.getDestinationAddress());
			assertEquals("hello", sent.getText());
			// Clearing makes the next pass see only a new send, not this one again.
			sms.clearLastSentTextMessageParams();
			tries++;
			Intent result = shadowOf(sent.getSentIntent()).getSavedIntent();
			// Replays the sent PendingIntent's saved intent with RESULT_ERROR_GENERIC_FAILURE as
			// the result code.
			context.sendOrderedBroadcast(result, null, null, null, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null, null);
		}
		// Runs whatever the last failure posted before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		// With RetryConfig(2, 100), a first try plus two retries gives 3.
		assertEquals(3, tries);
		// Exactly one status, 303, and nothing earlier.
		assertEquals(List.of(303), statuses);
		scheduler.unregister();
	}
}
