package com.quabelia.multinet.providers;

/**
 * A virtual-items transaction that failed: its ids, the user it was for, the error code and
 * message.
 */
final class FeedEntry {
    /**
     * Both ids name the same transaction, one from each side.
     */
    final long clientTransactionId;
    final long serverTransactionId;
    final long corrUserId;
    final int errorCode;
    final String errorMessage;

    /**
     * Every field is set once; an entry never changes.
     */
    FeedEntry(long clientTransactionId, long serverTransactionId, long corrUserId, int errorCode, String errorMessage) {
        this.clientTransactionId = clientTransactionId;
        this.serverTransactionId = serverTransactionId;
        this.corrUserId = corrUserId;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
