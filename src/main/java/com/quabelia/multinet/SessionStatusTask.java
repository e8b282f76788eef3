/*
 * Runnable that forwards a captured session status to the handler's current game under the
 * handler's lock, and does nothing when no game is set.
 */
package com.quabelia.multinet;

final class SessionStatusTask implements Runnable {

	private GameSessionHandler owner;
	private int status;

	SessionStatusTask(final GameSessionHandler parStat, final int parStatus) {
		this.owner = parStat;
		this.status = parStatus;
	}

	public void run() {
		synchronized (this.owner) {
			if (this.owner.game != null) {
				this.owner.game.mnDirectSessionStatusChanged(this.status);
			}
		}
	}
}
