package com.quabelia.multinet.providers;

/**
 * A completed checkout: the client's transaction id and the server's.
 */
final class ShopRefresh {
    final long clientTransactionId;
    final long serverTransactionId;

    /**
     * Built by MNVShopProvider.onTransactionCompleted when ok is true.
     */
    ShopRefresh(long clientTransactionId, long serverTransactionId) {
        this.clientTransactionId = clientTransactionId;
        this.serverTransactionId = serverTransactionId;
    }
}
