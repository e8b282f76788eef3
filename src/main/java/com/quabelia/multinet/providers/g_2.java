package com.quabelia.multinet.providers;

/**
 * A failed checkout (GameState), under the name that the app's glue was built against.
 */
public class g_2 extends GameState {
    /**
     * Package-private, so only this package can create a failed checkout.
     */
    g_2(int code, String message) {
        super(code, message);
    }

    /** The error code. */
    public int a() {
        return code;
    }
}
