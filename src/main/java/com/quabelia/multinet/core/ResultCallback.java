/*
 * Single-method callback taking an untyped result object that implementers cast themselves.
 */
package com.quabelia.multinet.core;

public interface ResultCallback {
    public void onResult(Object obj);
}
