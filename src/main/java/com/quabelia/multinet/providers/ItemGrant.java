package com.quabelia.multinet.providers;

/**
 * A change of one virtual item's count in a transaction.
 */
final class ItemGrant {
    final int itemId;
    final long quantity;

    /**
     * Fields are final, so a grant never changes after it is built.
     */
    ItemGrant(int itemId, long quantity) {
        this.itemId = itemId;
        this.quantity = quantity;
    }
}
