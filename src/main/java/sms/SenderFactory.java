package sms;

import android.os.Handler;

/** Builds the sender around the scheduler's handler, to which it reports failures. */
public interface SenderFactory {
	/**
	 * Called with the handler that receives the retry messages (what 1).
	 */
	SmsSender create(Handler handler);
}
