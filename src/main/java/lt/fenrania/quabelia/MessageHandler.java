/*
 * Routes messages on the Handler's thread: 1 hides the MNDirect button and 2 shows it. Any other
 * code, including the 0 sent when no user is logged in, reruns QuabeLia.initQuabeLia.
 */
package lt.fenrania.quabelia;

import android.os.Handler;
import android.os.Message;

import com.quabelia.multinet.MNDirectButton;

final class MessageHandler extends Handler {
    public final void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            MNDirectButton.hide();
            break;
        case 2:
            MNDirectButton.show();
            break;
        default:
            QuabeLia.initQuabeLia();
            break;
        }
    }
}
