/*
 * Builds a string by joining appended values with a fixed separator, placed only between values
 * and never before the first.
 */
package com.quabelia.multinet.core;

public final class SeparatedText {
    private StringBuilder builder;
    private boolean first;
    private String separator;

    /**
     * The copy gets its own builder, so later appends to either object do not change the other.
     */
    public SeparatedText(SeparatedText value) {
        this.separator = value.separator;
        this.builder = new StringBuilder(value.builder.toString());
        this.first = value.first;
    }

    public SeparatedText(String separator) {
        this.separator = separator;
        this.builder = new StringBuilder();
        this.first = true;
    }

    /**
     * With separator "," appending "a" then "b" gives "a,b"; an empty first value still counts, so
     * "" then "b" gives ",b".
     */
    public final void append(String value) {
        if (this.first) {
            this.first = false;
        } else {
            this.builder.append(this.separator);
        }
        this.builder.append(value);
    }

    public final String toString() {
        return this.builder.toString();
    }
}
