/*
 * Forwards only host-activity changes to HighScoreHost.onActivity. The dashboard show and hide
 * callbacks are accepted and ignored.
 */
package com.quabelia.multinet;

import android.app.Activity;

final class ActivityCallbackAdapter implements ActivityCallbacks {

	private HighScoreHost owner;

	ActivityCallbackAdapter(HighScoreHost owner) {
		this.owner = owner;
	}

	@Override
	public final void onShowDashboard() {
	}

	@Override
	public final void onSetHostActivity(Activity activity) {
		this.owner.onActivity(activity);
	}

	@Override
	public final void onHideDashboard() {
	}

}
