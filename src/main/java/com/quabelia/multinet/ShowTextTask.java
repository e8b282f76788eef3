/*
 * Runnable posted by SessionInfoUpdater that fills in the popup text and avatar and then makes the
 * panel visible.
 */
package com.quabelia.multinet;

import android.view.View;

final class ShowTextTask implements Runnable {

	private SessionInfoUpdater owner;
	private String text;

	ShowTextTask(final SessionInfoUpdater owner, final String text) {
		this.owner = owner;
		this.text = text;
	}

	public void run() {
		this.owner.updateText(this.text);
		this.owner.panelView.setVisibility(View.VISIBLE);
	}
}
