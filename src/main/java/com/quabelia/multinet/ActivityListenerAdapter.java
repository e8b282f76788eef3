/*
 * Passes each new host activity to PanelController.setActivity. The dashboard show and hide
 * callbacks have empty bodies and do nothing.
 */
package com.quabelia.multinet;

import android.app.Activity;

final class ActivityListenerAdapter implements ActivityCallbacks {

	private PanelController owner;

	ActivityListenerAdapter(PanelController controller) {
		this.owner = controller;
	}

	@Override
	public final void onShowDashboard() {
	}

	@Override
	public final void onSetHostActivity(Activity activity) {
		this.owner.setActivity(activity);
	}

	@Override
	public final void onHideDashboard() {
	}
}
