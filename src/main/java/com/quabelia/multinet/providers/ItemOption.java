package com.quabelia.multinet.providers;

/**
 * An option of a shop item (ShopItem.options). Nothing in the present code reads one.
 */
public final class ItemOption {
}
