/*
 * Stores a ShopMessageHandler, an int id and a text at construction. Its onResult receives a
 * result object and takes no action on it.
 */
package com.quabelia.multinet.providers;

import com.quabelia.multinet.core.ResultCallback;

final class PurchaseCallback implements ResultCallback {
    private ShopMessageHandler handler;
    private int id;
    private String text;

    PurchaseCallback(ShopMessageHandler vHandler, int vId, String vText) {
        this.handler = vHandler;
        this.id = vId;
        this.text = vText;
    }

    @Override
    public final void onResult(Object r) {
    }
}
