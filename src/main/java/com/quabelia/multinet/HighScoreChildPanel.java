/*
 * Session event adapter that keeps a reference to its host but overrides no callbacks.
 */
package com.quabelia.multinet;

import com.quabelia.multinet.core.SessionEventAdapter;

final class HighScoreChildPanel extends SessionEventAdapter {

	private HighScoreHost owner;

	HighScoreChildPanel(HighScoreHost owner) {
		this.owner = owner;
	}

}
