/*
 * Builds a URL from a base address, appending each addParam call as an encoded name=value pair;
 * toString returns the URL built so far.
 */
package k;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** A base address followed by URL-encoded query parameters. */
public final class UrlBuilder {
    private final StringBuilder url;

    public UrlBuilder(String baseUrl) {
        this.url = new StringBuilder(baseUrl);
    }

    public void addParam(String name, String value) {
        // A base that already holds '?' gets '&' first: base "a?x=1" plus ("b", "c d") gives
        // "a?x=1&b=c+d".
        url.append(url.indexOf("?") < 0 ? '?' : '&').append(encode(name)).append('=').append(encode(value));
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return url.toString();
    }
}
