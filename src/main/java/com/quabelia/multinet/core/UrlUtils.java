package com.quabelia.multinet.core;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * String helpers for addresses, query strings and the numbers in server messages.
 */
public class UrlUtils {
    /** The number, or null when the text is null or not a number. */
    public static Integer parseInteger(String text) {
        try {
            // A leading '+' or '-' is accepted, but spaces are not. A value past the int range
            // throws NumberFormatException, so it also gives null.
            return text == null ? null : Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The number, or null when the text is null or not a number. */
    public static Long parseLong(String text) {
        try {
            // Same rules as parseInteger, with the long range.
            return text == null ? null : Long.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The text encoded for a query string (UTF-8, "+" for a space); null gives "". */
    public static String urlEncode(String text) {
        try {
            // UTF-8 is always supported, so the catch should never run.
            return text == null ? "" : URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The text as a quoted JavaScript string, so that no character of it can end the string. */
    public static String toJsStringLiteral(String text) {
        StringBuilder b = new StringBuilder("'");
        // A null text throws NullPointerException here.
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Only these five characters are escaped; every other character is copied as it is.
            // Example: a'b becomes 'a\'b'.
            switch (c) {
                case '\\':
                case '\'':
                case '"':
                    b.append('\\').append(c);
                    break;
                case '\n':
                    b.append("\\n");
                    break;
                case '\r':
                    b.append("\\r");
                    break;
                default:
                    b.append(c);
            }
        }
        return b.append('\'').toString();
    }

    /** "k1=v1&k2=v2", keys and values encoded. */
    public static String buildQueryString(Map<?, ?> params) {
        // Pairs come in the map's own iteration order. A null key or value is encoded as the text
        // "null". Example: {a="x y"} gives "a=x+y".
        SeparatedText query = new SeparatedText("&");
        for (Map.Entry<?, ?> e : params.entrySet()) {
            query.append(urlEncode(String.valueOf(e.getKey())) + "=" + urlEncode(String.valueOf(e.getValue())));
        }
        return query.toString();
    }
}
