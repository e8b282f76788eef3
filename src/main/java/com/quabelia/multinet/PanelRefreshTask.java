package com.quabelia.multinet;

/**
 * Attach comes before refresh so the refreshed panel is already in the view tree.
 */
final class PanelRefreshTask implements Runnable {

	private PanelController owner;
	private GameMessage panelData;

	PanelRefreshTask(final PanelController controller, final GameMessage message) {
		this.owner = controller;
		this.panelData = message;
	}

	public void run() {
		this.owner.attachPanel(this.panelData);
		this.owner.refreshPanel(this.panelData);
	}
}
