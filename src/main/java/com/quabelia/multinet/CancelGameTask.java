/*
 * Runnable that, holding the handler's lock, asks the current game, if any, to cancel.
 */
package com.quabelia.multinet;

final class CancelGameTask implements Runnable {

	private GameSessionHandler owner;

	CancelGameTask(final GameSessionHandler parStat) {
		this.owner = parStat;
	}

	public void run() {
		synchronized (this.owner) {
			if (this.owner.game != null) {
				this.owner.game.mnDirectDoCancelGame();
			}
		}
	}
}
