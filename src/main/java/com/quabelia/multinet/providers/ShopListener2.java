/*
 * An interface that declares no methods of its own.
 */
package com.quabelia.multinet.providers;

public interface ShopListener2 {
}
