package com.quabelia.multinet.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

/**
 * Downloads one address on a thread of its own: the body goes to handleStream, a failure to the
 * listener. Both are called on that thread, never on the main one.
 */
public abstract class ProfileInfo {
    private HostnameVerifier hostnameVerifier;

    /** Used for https addresses. */
    public void setHostnameVerifier(HostnameVerifier verifier) {
        this.hostnameVerifier = verifier;
    }

    /** Starts the download; a postBody that is not null is sent as the body of a POST. */
    public void request(final String url, final String postBody, final ResultListener listener) {
        // Every request gets a new thread; nothing limits or cancels them.
        new Thread(() -> download(url, postBody, listener)).start();
    }

    protected abstract void handleStream(InputStream is) throws IOException;

    private void download(String url, String postBody, ResultListener listener) {
        try {
            URLConnection connection = new URL(url).openConnection();
            // The verifier is read when the download starts; only https connections take it.
            if (hostnameVerifier != null && connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setHostnameVerifier(hostnameVerifier);
            }
            // setDoOutput makes an HTTP connection send a POST instead of a GET.
            if (postBody != null) {
                connection.setDoOutput(true);
                // The body is written before getResponseCode, which sends the request.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(postBody.getBytes("UTF-8"));
                }
            }
            if (connection instanceof HttpURLConnection) {
                HttpURLConnection http = (HttpURLConnection) connection;
                // Any status but 200, other 2xx codes included, is a failure, and the body is not
                // read.
                if (http.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    listener.deliver(this, new ProfileResult(http.getResponseCode(), http.getResponseMessage()));
                    return;
                }
            }
            try (InputStream in = connection.getInputStream()) {
                handleStream(in);
            }
        } catch (IOException e) {
            // -1 means there was no HTTP status. An IOException thrown by handleStream lands here
            // too.
            listener.deliver(this, new ProfileResult(-1, e.toString()));
        }
    }
}
