package com.quabelia.multinet.providers;

import com.quabelia.multinet.core.StatusListener;

/* for ShopRequest
 * Refreshes the target on a non-negative status
 */
final class RefreshListener extends StatusListener {
    private ShopRequest target;

    RefreshListener(ShopRequest target) {
        this.target = target;
    }

    @Override
    public final void onTick(int status) {
        // Negative statuses are skipped; zero or above triggers a refresh.
        if (status >= 0) {
            target.refresh();
        }
    }
}
