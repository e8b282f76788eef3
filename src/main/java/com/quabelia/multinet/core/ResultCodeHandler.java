package com.quabelia.multinet.core;

/**
 * A StatusListener under the name that some listeners extend: the status is the result code.
 */
public abstract class ResultCodeHandler extends StatusListener {
    public abstract void onResultCode(int code);

    @Override
    public void onTick(int status) {
        // Every status, negative ones included, reaches onResultCode unchanged.
        onResultCode(status);
    }
}
