/*
 * Runnable that hides the updater's panel view with GONE, so the view gives up its layout space.
 */
package com.quabelia.multinet;

import android.view.View;

final class HidePanelTask implements Runnable {

	private SessionInfoUpdater owner;

	HidePanelTask(final SessionInfoUpdater owner) {
		this.owner = owner;
	}

	public void run() {
		this.owner.panelView.setVisibility(View.GONE);
	}
}
