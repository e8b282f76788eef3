package com.quabelia.multinet.core;

/**
 * Why a download failed: the HTTP status (or -1 when there was none) and a message.
 */
public class ProfileResult {
    /**
     * -1 for an I/O failure; otherwise the HTTP status that was not 200.
     */
    public final int code;
    public final String message;

    public ProfileResult(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
