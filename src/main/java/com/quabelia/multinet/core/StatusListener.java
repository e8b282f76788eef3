package com.quabelia.multinet.core;

/**
 * Told by the session's StatusNotifier when the session's configuration has been loaded (a status of
 * 0 or more) or could not be (a negative status).
 */
public abstract class StatusListener {
    /**
     * Called once for each status that notifyStatus sends.
     */
    public abstract void onTick(int status);
}
