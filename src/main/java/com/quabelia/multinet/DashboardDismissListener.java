/*
 * On dismissal of the dashboard dialog, runs the helper's hide callback first and then clears its
 * static dashboard reference.
 */
package com.quabelia.multinet;

import android.content.DialogInterface;

final class DashboardDismissListener implements DialogInterface.OnDismissListener {

	private DashboardDialog owner;

	DashboardDismissListener(DashboardDialog dialog) {
		this.owner = dialog;
	}

	@Override
	public final void onDismiss(DialogInterface dialogInterface) {
		MNDirectUIHelper.onHideDashboard();
		MNDirectUIHelper.dashboard = null;
	}
}
