/*
 * Session event callbacks. A start-game request relaunches the host activity with its own current
 * intent, and a go-back request hides the dashboard.
 */
package lt.fenrania.quabelia;

import com.letang.framework.plugin.cz.LTCharge;
import com.quabelia.multinet.MNDirectEventHandlerAbstract;
import com.quabelia.multinet.MNDirectUIHelper;
import com.quabelia.multinet.MNGameParams;

public final class GameEventHandler extends MNDirectEventHandlerAbstract {
	protected GameEventHandler() {
	}

	public final void mnDirectDoStartGameWithParams(MNGameParams mnParams) {
		LTCharge.hostActivity.startActivity(LTCharge.hostActivity
				.getIntent());
	}

	public final void mnDirectViewDoGoBack() {
		MNDirectUIHelper.hideDashboard();
	}
}
