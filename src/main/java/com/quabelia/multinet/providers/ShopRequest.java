package com.quabelia.multinet.providers;

import com.quabelia.multinet.core.ListenerList;

/**
 * A request that RefreshListener repeats when the session's configuration comes: its listeners are
 * walked (NullResultHandler). Nothing in the present code makes one.
 */
final class ShopRequest {
    final ListenerList listeners = new ListenerList();

    void refresh() {
        // Each refresh walks every listener once, with a new NullResultHandler.
        listeners.dispatch(new NullResultHandler(this));
    }
}
