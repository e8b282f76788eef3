package com.quabelia.multinet.core;

/**
 * A marker for callbacks; it declares no methods.
 */
public interface Callback {
}
