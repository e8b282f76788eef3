/*
 * Reports checkout results through QuabeLia.state_sms. The no-argument a() sets 100. The a(g_2)
 * overload sets 101 whether or not its argument's a() returns -999; only the log text differs.
 */
package lt.fenrania.quabelia;

import android.util.Log;

import com.quabelia.multinet.providers.bg;
import com.quabelia.multinet.providers.g_2;

final class PurchaseCallback extends bg {
	@Override
	public final void a() {
		QuabeLia.state_sms = 100;
		Log.i("SMSINFO", "success");
	}

		    @Override
		    public final void a(g_2 gs) {
		       if (gs.a() == -999) {
		          QuabeLia.state_sms = 101;
		          Log.i("SMSINFO", "payer cancelled operation");
		       } else {
		          QuabeLia.state_sms = 101;
		          Log.i("SMSINFO", "Fail");
		       }

		    }
}
