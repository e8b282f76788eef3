/*
 * Holds a store listener, a slot, a kind and a key given at construction for a pending item
 * request, and implements ResultCallback with an onResult that ignores its argument.
 */
package com.quabelia.multinet.providers;

import com.quabelia.multinet.core.ResultCallback;

/* Result callback that ignores its result
 */
final class PendingItemCallback implements ResultCallback {
    private CookieRetrievalListener store;
    private int slot;
    private int kind;
    private String key;

    PendingItemCallback(CookieRetrievalListener store, int slot, int kind, String key) {
        this.store = store;
        this.slot = slot;
        this.kind = kind;
        this.key = key;
    }

    @Override
    public final void onResult(Object result) {
    }
}
