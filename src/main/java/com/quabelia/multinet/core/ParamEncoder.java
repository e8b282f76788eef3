package com.quabelia.multinet.core;

/**
 * UrlUtils under the name that some callers use.
 */
final class ParamEncoder extends UrlUtils {
    private ParamEncoder() {
    }

    /**
     * A null text gives "", as with urlEncode.
     */
    static String encode(String text) {
        return urlEncode(text);
    }
}
