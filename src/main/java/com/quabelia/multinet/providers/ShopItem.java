/*
 * Mutable record of a shop item whose constructor sets only the type and label, starting every
 * other field at zero, an empty string or null.
 */
package com.quabelia.multinet.providers;

public final class ShopItem {
    public int type;
    private String label;
    public int level;

    public String name;
    public String description;
    public int cost;
    public int count;
    public ItemOption[] options;
    public int flags;
    public long timestamp;

    public ShopItem(int t, String l) {
        type = t;
        label = l;

        level = 0;

        name = "";
        description = "";
        cost = 0;
        count = 0;
        options = null;
        flags = 0;
        timestamp = 0;
    }
}
