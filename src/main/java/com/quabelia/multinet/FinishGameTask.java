/*
 * Runnable that, under the handler's lock, asks the current game, if any, to finish.
 */
package com.quabelia.multinet;

final class FinishGameTask implements Runnable {

	private GameSessionHandler owner;

	FinishGameTask(final GameSessionHandler parStat) {
		this.owner = parStat;
	}

	public void run() {
		synchronized (this.owner) {
			if (this.owner.game != null) {
				this.owner.game.mnDirectDoFinishGame();
			}
		}
	}
}
