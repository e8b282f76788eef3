/*
 * A ResultCallback that keeps the ShopRequest it was built with and takes no action in onResult.
 */
package com.quabelia.multinet.providers;

import com.quabelia.multinet.core.ResultCallback;

final class NullResultHandler implements ResultCallback {
    private ShopRequest request;

    NullResultHandler(ShopRequest vRequest) {
        this.request = vRequest;
    }

    @Override
    public final void onResult(Object r) {
    }
}
