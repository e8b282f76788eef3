/*
 * Keeps the store listener, slot, kind and key passed to its constructor for a pending purchase,
 * and implements ResultCallback with an onResult that leaves the result unused.
 */
package com.quabelia.multinet.providers;

import com.quabelia.multinet.core.ResultCallback;

/* Result callback that ignores its result
 */
final class PendingPurchaseCallback implements ResultCallback {
    private CookieRetrievalListener store;
    private int slot;
    private int kind;
    private String key;

    PendingPurchaseCallback(CookieRetrievalListener store, int slot, int kind, String key) {
        this.store = store;
        this.slot = slot;
        this.kind = kind;
        this.key = key;
    }

    @Override
    public final void onResult(Object result) {
    }
}
