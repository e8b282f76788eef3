/*
 * Static glue around the MNDirect session. initQuabeLia starts it with the host activity and shows
 * its button, dashboard and popups. sendSMS checks out the single pack in packs, and callers poll
 * getSMSstate for the result. sendSMS resets the state to 0 and PurchaseCallback sets 100 or 101,
 * so implementsSMS must run first. mHandler carries show, hide and reinitialize requests.
 */
package lt.fenrania.quabelia;

import android.os.Handler;
import android.util.Log;

import com.letang.framework.plugin.cz.LTCharge;
import com.quabelia.multinet.GameMessage;
import com.quabelia.multinet.MNDirect;
import com.quabelia.multinet.MNDirectButton;
import com.quabelia.multinet.MNDirectPopup;
import com.quabelia.multinet.MNDirectUIHelper;

public class QuabeLia {
	public static GameEventHandler eventHandler = null;
	/**
	 * Parallel to quantity: entry i of packs is bought in quantity[i] units.
	 */
	public static final int[] packs = { 700202 };
	public static final int[] quantity = { 1 };
	public static int state_sms = 0;

	public static int getSMSstate() {
		return state_sms;
	}

	public static Handler mHandler = new MessageHandler();

	public static boolean getUserInfo() {
		GameMessage userInfo = MNDirect.getSession().getUserInfo();
		if (userInfo != null) {
			Log.i("userInfo", "id" + Long.toString(userInfo.a));
			Log.i("userInfo", "name" + userInfo.c);
			Log.i("userInfo", "URL" + userInfo.getAvatarUrl());
			return true;
		} else {
			Log.i("userInfo", "player is not logged in");
			// Message 0 makes MessageHandler call initQuabeLia, so the session setup runs again
			// when no user is logged in.
			mHandler.sendEmptyMessage(0);
			return false;
		}
	}

	public static void initQuabeLia() {
		// One event handler is reused across repeated init calls.
		if (eventHandler == null)
			eventHandler = new GameEventHandler();
		 
		MNDirect
				.init(47300, "YOUR_GAME_SECRET",
						eventHandler, LTCharge.hostActivity);
		MNDirect.handleApplicationIntent(LTCharge.hostActivity
				.getIntent());

		// 显示play按钮
		MNDirectButton.initWithLocation(53);
		MNDirectButton.show();

		MNDirectUIHelper.showDashboard();

		MNDirectPopup.init(7);

		MNDirect.getAchievementsProvider().updateList();

	}

	public static void implementsSMS() {

		// Each call registers another callback.
		MNDirect.getVShopProvider().addEventHandler(new PurchaseCallback());
	}

	public static void sendSMS() {
		state_sms = 0;
		MNDirect.getVShopProvider().execCheckoutVShopPacks(packs, quantity,
				MNDirect.getVItemsProvider().b());
	}

	/**
	 * flag 1 hides the button, 2 shows it, and any other value reruns initQuabeLia.
	 */
	public static void setShowButton(int flag) {
		mHandler.sendEmptyMessage(flag);
	}

}
