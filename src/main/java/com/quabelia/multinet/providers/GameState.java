package com.quabelia.multinet.providers;

/**
 * Why a checkout failed: the server's error code (-999 when the payer cancelled) and message.
 */
public class GameState {
    /**
     * -999 marks a checkout the payer cancelled; any other code is the server's.
     */
    final int code;
    final String message;

    GameState(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
