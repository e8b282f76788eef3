/*
 * Runnable that passes the captured game parameters to the handler's current game under the
 * handler's lock, and skips the call when no game is set.
 */
package com.quabelia.multinet;

final class StartGameTask implements Runnable {

	private GameSessionHandler owner;
	private MNGameParams params;

	StartGameTask(final GameSessionHandler parStat, final MNGameParams parRes) {
		this.owner = parStat;
		this.params = parRes;
	}

	public void run() {
		synchronized (this.owner) {
			if (this.owner.game != null) {
				this.owner.game.mnDirectDoStartGameWithParams(this.params);
			}
		}
	}
}
