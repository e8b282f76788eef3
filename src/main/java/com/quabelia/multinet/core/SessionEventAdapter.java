package com.quabelia.multinet.core;

/**
 * The same base as SessionEventHandler, under the name that some handlers extend.
 */
public abstract class SessionEventAdapter extends SessionEventHandler {
}
