/*
 * Holds StatusListeners in a ListenerList. notifyStatus hands each status to their onTick through
 * the list's dispatch, where 0 or more means loaded and a negative status means failed.
 */
package com.quabelia.multinet.core;

/**
 * Tells its StatusListeners the status of the session's configuration.
 */
public final class StatusNotifier {
    private final ListenerList listeners = new ListenerList();

    public void addStatusListener(StatusListener listener) {
        listeners.add(listener);
    }

    public void removeStatusListener(StatusListener listener) {
        listeners.remove(listener);
    }

    void notifyStatus(int status) {
        listeners.dispatch(listener -> ((StatusListener) listener).onTick(status));
    }
}
