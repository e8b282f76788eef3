/*
 * Schedules SMS sends on a Handler running on the given Looper, holding the Context only weakly.
 * send posts message 0, which re-posts 3, and 3 calls SmsSender.send; message 1 retries by
 * counting an attempt and re-posting 3 after the configured delay, until the maximum is reached
 * and 2 is posted. Codes without a case, such as 2, send 303 to the status listener, and any
 * exception sends 307. The "SMS_SENT" receiver registered in the constructor stays until
 * unregister is called.
 */
package sms;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

import logging.Logger;

public final class SmsScheduler {
	private SmsHandler handler;
	private RetryConfig retryConfig;
	private SmsSender sender;
	private Handler listener;
	private WeakReference<Context> contextRef;

	public SmsScheduler(Context context, Looper looper, RetryConfig config,
			SenderFactory senderFactory, Handler statusListener) {
		// The handler must exist first because the factory receives it.
		this.handler = new SmsHandler(looper);
		this.sender = senderFactory.create(this.handler);
		this.contextRef = new WeakReference<Context>(context);
		this.retryConfig = config;
		this.listener = statusListener;

		context.registerReceiver(this.sender.getReceiver(),
				new IntentFilter("SMS_SENT"));
	}

	public final void send(String phoneNumber, String message, String tag) {
		SmsMessage smsMessage = new SmsMessage(phoneNumber, message, tag);
		this.handler.obtainMessage(0, smsMessage).sendToTarget();
	}

	/**
	 * Unregisters the "SMS_SENT" receiver if the context still exists.
	 */
	public final void unregister() {
		Context context = this.contextRef.get();
		if (context != null && this.sender != null
				&& this.sender.getReceiver() != null) {
			context.unregisterReceiver(this.sender.getReceiver());
		}
	}

	private final class SmsHandler extends Handler {
		private SmsScheduler outer;

		public SmsHandler(Looper looper) {
			super(looper);
			this.outer = SmsScheduler.this;
		}

		@Override
		public final void handleMessage(Message message) {
			try {
				Context context = this.outer.contextRef.get();
				// Messages arriving after the Context was collected are dropped, pending retries
				// included.
				if (context == null) {
					Logger.log("SMS Scheduler",
							"Messaging Context does not exist, this means we are probably done with the activity.");
					return;
				}

				final SmsMessage smsMessage = (SmsMessage) message.obj;
				switch (message.what) {
				case 0: {
					Logger.log("SMS Scheduler", "Sending Initial Message");
					this.obtainMessage(3, smsMessage).sendToTarget();

					break;
				}

				case 1: {
					Logger.log("SMS Scheduler", "Attempting Retry Message ["
							+ smsMessage.getAttempts() + "]");
					// E.g. with max attempts 3, a message already at 3 is not resent, while one at
					// 2 becomes 3 and is sent once more after the delay.
					if (smsMessage.getAttempts().intValue() >= this.outer.retryConfig
							.getMaxAttempts().intValue()) {
						this.obtainMessage(2).sendToTarget();
						return;
					}

					smsMessage.incrementAttempts();

					this.sendMessageDelayed(this.obtainMessage(3, smsMessage),
							this.outer.retryConfig.getDelay());

					break;

				}
				case 3: {
					this.outer.sender.send(context, smsMessage);
					break;
				}

				default: {
					Logger.log("SMS Scheduler", "Error Sending SMS Message");
					this.outer.listener.obtainMessage(303).sendToTarget();
					break;
				}
				}
			} catch (Exception e) {
				Log.e("SMS Scheduler", "Uncaught Exception", e);
				if (this.outer.listener != null) {
					this.outer.listener.obtainMessage(307).sendToTarget();
				}
			}
		}
	}
}
