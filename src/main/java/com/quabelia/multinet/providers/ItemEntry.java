/*
 * Pairs an item id and a name with a quantity that starts at zero.
 */
package com.quabelia.multinet.providers;

public final class ItemEntry {
    public int itemId;
    private String name;
    public int quantity;

    public ItemEntry(int itemId2, String name2) {
        this.itemId = itemId2;
        this.name = name2;
        this.quantity = 0;
    }
}
