/*
 * Stand-in for the app wrapper's billing and ads service (LTCharge of the wrapper framework that
 * hosted the game on Android), which can't be had. It charges nothing: every charge answers
 * unpaid, unless a test's own call to setPaid(true) makes it answer paid.
 */
package com.letang.framework.plugin.cz;

import android.app.Activity;
import android.app.AlertDialog;

public class LTCharge {
	/** The Android activity that hosts the app; the host sets it. */
	public static Activity hostActivity;
	/** How often the offers wall was asked for. */
	public static int offersWallCalls;
	private static boolean paid;

	/** Told of the end of each charge. */
	public interface Listener {
		void onCharged(int id, int count, boolean paid);
	}

	private final Listener listener;
	private int giftId;
	private int giftCount;

	public LTCharge(Listener listener) {
		this.listener = listener;
	}

	/** For tests only: makes every later charge answer paid (true) or unpaid (false). */
	public static void setPaid(boolean answer) {
		paid = answer;
	}

	public void setGift(int id, int count) {
		giftId = id;
		giftCount = count;
	}

	/** Charges the gift set by setGift and tells the listener how it ended. */
	public void startGift() {
		listener.onCharged(giftId, giftCount, paid);
	}

	public static void showOffersWall() {
		offersWallCalls++;
	}

	public static final class IapActivity {
		/** Shows the purchase dialog on the host activity; nothing is bought through it. */
		public static void popPurchaseDlg(String content) {
			new AlertDialog.Builder(hostActivity).setTitle("Purchase").setMessage(content)
					.setNegativeButton(android.R.string.cancel, null).show();
		}
	}
}
