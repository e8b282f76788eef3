/*
 * Static purchase settings and a send state read through getSMSstate. sendSMS passes its content
 * string directly to the purchase dialog of LTCharge.IapActivity.
 */
package lt.fenrania.Tstore;

import com.letang.framework.plugin.cz.LTCharge;

public class IAPSMS {
	public static String AppID = "YOUR_APP_ID";
	public static String PID = "YOUR_PRODUCT_ID";
	public static String BP_IP = "203.0.113.10";
	public static int BP_Port = 9001;
	public static int sendState = 0;
	boolean bPaid = false;

	public static void initIAPLib() {

	}

	public static int getSMSstate() {
		return sendState;
	}

	//发送
	public static void sendSMS(String content) {
		LTCharge.IapActivity.popPurchaseDlg(content);
	}
}
