/*
 * Holds one MNSession reference from construction until release() sets it to null under the
 * instance lock.
 */
package com.quabelia.multinet.providers;

import com.quabelia.multinet.core.MNSession;

public final class BusHolder {
    private MNSession bus;

    public BusHolder(MNSession vBus) {
        this.bus = vBus;
    }

    public final synchronized void release() {
        this.bus = null;
    }
}
