package com.quabelia.multinet.providers;

/**
 * An achievement id read from a list.
 */
final class ItemRef {
    final int id;

    /**
     * Set once; the id never changes.
     */
    ItemRef(int id) {
        this.id = id;
    }
}
