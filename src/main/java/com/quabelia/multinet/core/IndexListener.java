package com.quabelia.multinet.core;

/**
 * Told an index (IndexedResultCallback).
 */
interface IndexListener {
    /**
     * Package-private, so only classes in core can implement it.
     */
    void onIndex(int index);
}
