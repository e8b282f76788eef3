/*
 * A result callback whose onResult ignores its argument; it keeps the provider given at
 * construction.
 */
package com.quabelia.multinet.providers;

import com.quabelia.multinet.core.ResultCallback;

final class NoOpDispatcher implements ResultCallback {
    private MNVShopProvider provider;

    NoOpDispatcher(MNVShopProvider vProvider) {
        this.provider = vProvider;
    }

    @Override
    public final void onResult(Object r) {
    }
}
