package com.quabelia.multinet.core;

/**
 * The session that SessionTimerTask ticks. Nothing in the present code makes one or starts its
 * timer, and nothing tells what a tick does.
 */
final class ProfileSession {
    /**
     * Empty: a tick changes nothing.
     */
    static void tick(ProfileSession session) {
    }
}
