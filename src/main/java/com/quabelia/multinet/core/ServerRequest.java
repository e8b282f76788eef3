/*
 * Reads a whole response body into memory and gives it, decoded as UTF-8, to the
 * TextResultListener. load passes that same listener to ProfileInfo.request, so HTTP errors and IO
 * failures reach it through deliver.
 */
package com.quabelia.multinet.core;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Downloads a text (UTF-8) from the web server for a TextResultListener.
 */
public class ServerRequest extends ProfileInfo {
    private final TextResultListener listener;

    public ServerRequest(TextResultListener listener) {
        this.listener = listener;
    }

    public void load(String url) {
        request(url, null, listener);
    }

    @Override
    protected void handleStream(InputStream is) throws IOException {
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n = is.read(buffer); n >= 0; n = is.read(buffer)) {
            text.write(buffer, 0, n);
        }
        // Decoding only after the loop keeps a multi-byte character that is split across two reads
        // intact.
        listener.deliverText(this, text.toString("UTF-8"));
    }
}
