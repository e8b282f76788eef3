/*
 * Plain mutable holder that pairs an error code with its message text.
 */
package com.quabelia.multinet;

public final class ErrorDetails {

    public int code;
    public String message;

    public ErrorDetails(final int parError, final String parMessage) {
        this.code = parError;
        this.message = parMessage;
    }
}
