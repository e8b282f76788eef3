/*
 * Runnable that passes the stored error details to the handler's current game under the handler's
 * lock. It skips delivery when no game is set.
 */
package com.quabelia.multinet;

final class ErrorTask implements Runnable {

	private GameSessionHandler owner;
	private ErrorDetails error;

	ErrorTask(final GameSessionHandler parStat, final ErrorDetails parError) {
		this.owner = parStat;
		this.error = parError;
	}

	public void run() {
		synchronized (this.owner) {
			if (this.owner.game != null) {
				this.owner.game.mnDirectErrorOccurred(this.error);
			}
		}
	}
}
