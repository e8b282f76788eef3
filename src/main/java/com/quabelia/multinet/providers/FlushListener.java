package com.quabelia.multinet.providers;

import com.quabelia.multinet.core.StatusListener;

/* for ShopProvider
 * Flushes the provider's cache on a non-negative status
 */
final class FlushListener extends StatusListener {
    private ShopProvider owner;

    FlushListener(ShopProvider owner) {
        this.owner = owner;
    }

    @Override
    public final void onTick(int status) {
        // Negative statuses are ignored; any zero or positive tick flushes.
        if (status >= 0) {
            owner.flushCache();
        }
    }
}
