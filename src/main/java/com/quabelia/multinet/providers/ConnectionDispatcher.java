/*
 * Casts whatever object reaches onResult to ProviderListener and calls its onUpdated. Any other
 * object makes the cast throw ClassCastException. The provider and refresh are stored at
 * construction.
 */
package com.quabelia.multinet.providers;

import com.quabelia.multinet.core.ResultCallback;

final class ConnectionDispatcher implements ResultCallback {
    private MNVShopProvider provider;
    private ShopRefresh refresh;

    ConnectionDispatcher(MNVShopProvider vProvider, ShopRefresh vRefresh) {
        this.provider = vProvider;
        this.refresh = vRefresh;
    }

    @Override
    public final void onResult(Object r) {
        ((ProviderListener) r).onUpdated();
    }
}
