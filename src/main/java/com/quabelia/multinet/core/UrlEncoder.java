package com.quabelia.multinet.core;

/**
 * UrlUtils under the name that some callers use.
 */
public final class UrlEncoder extends UrlUtils {
    /**
     * No instances; the class exists only for the inherited static helpers.
     */
    private UrlEncoder() {
    }
}
