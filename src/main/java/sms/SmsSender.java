/*
 * Sends SmsMessages through SmsManager and keeps each one by tag until its sent-result broadcast
 * arrives; a failure passes the message to the handler as what 1. The receiver only gets results
 * once the caller registers it for "SMS_SENT".
 */
package sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.telephony.SmsManager;

import java.util.HashMap;
import java.util.Map;

import logging.Logger;

/**
 * Sends through Android's SmsManager with an "SMS_SENT" pending intent. Its receiver posts a
 * retry (what 1) to the scheduler's handler when the result is a failure.
 */
public class SmsSender {
	private final Handler handler;
	/**
	 * Resending a tag before its result arrives replaces the earlier message.
	 */
	private final Map<String, SmsMessage> sent = new HashMap<String, SmsMessage>();
	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Removal makes each tag's result count once; unknown or repeated broadcasts are
			// ignored.
			SmsMessage message = sent.remove(intent.getStringExtra("tag"));
			if (message == null) {
				return;
			}
			if (getResultCode() == Activity.RESULT_OK) {
				Logger.log("SMS Sender", "Sent " + message.getTag());
			} else {
				handler.obtainMessage(1, message).sendToTarget();
			}
		}
	};

	public SmsSender(Handler handler) {
		this.handler = handler;
	}

	public BroadcastReceiver getReceiver() {
		return receiver;
	}

	public void send(Context context, SmsMessage message) {
		sent.put(message.getTag(), message);
		Intent intent = new Intent("SMS_SENT").putExtra("tag", message.getTag());
		// The request code is the tag's hash, so equal tags share one PendingIntent, and
		// FLAG_UPDATE_CURRENT replaces its extras.
		PendingIntent sentIntent = PendingIntent.getBroadcast(context, message.getTag().hashCode(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		SmsManager.getDefault().sendTextMessage(message.getPhoneNumber(), null, message.getBody(), sentIntent, null);
	}
}
