package com.quabelia.multinet.providers;

/**
 * A virtual-items transaction that the server applied: its ids, the user it is for, and the items.
 */
final class TransactionResult {
    final long clientTransactionId;
    final long serverTransactionId;
    final long corrUserId;
    final ItemGrant[] items;

    TransactionResult(long clientTransactionId, long serverTransactionId, long corrUserId, ItemGrant[] items) {
        this.clientTransactionId = clientTransactionId;
        this.serverTransactionId = serverTransactionId;
        this.corrUserId = corrUserId;
        // The array is stored as passed, not copied, so later changes by the caller show here.
        this.items = items;
    }
}
