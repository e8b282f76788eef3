/*
 * Runnable that attaches the controller's network panel to its container, and does nothing when
 * the container reference yields null.
 */
package com.quabelia.multinet;

import android.view.ViewGroup;

final class AttachPanelTask implements Runnable {

	private PanelController owner;

	AttachPanelTask(final PanelController controller) {
		this.owner = controller;
	}

	public void run() {
		final ViewGroup group = this.owner.containerRef.get();
		if (group != null) {
			this.owner.networkPanel.attachTo(group);
		}
	}
}
