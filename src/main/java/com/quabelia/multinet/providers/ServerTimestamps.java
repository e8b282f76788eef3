package com.quabelia.multinet.providers;

final class ServerTimestamps {
    public long startMillis;
    public long endMillis;
    public long updatedMillis;
    public int retries;

    private ServerTimestamps(long vStartMillis, long vEndMillis, long vUpdatedMillis, int vGeneration) {
        this.startMillis = vStartMillis;
        this.endMillis = vEndMillis;
        this.updatedMillis = vUpdatedMillis;
        this.retries = vGeneration;
    }

    /**
     * Needs exactly three tab-separated longs before the first newline, else returns null. retries
     * gets the offset past the newline, so "1\t2\t3\nx" gives 6.
     */
    public static ServerTimestamps parse(String text) {
        // 10 is the '\n' character.
        int nlPos = text.indexOf(10);
        if (nlPos < 0) {
            return null;
        }
        String[] timestamps = text.substring(0, nlPos).split("\t");
        if (timestamps.length != 3) {
            return null;
        }
        try {
            return new ServerTimestamps(Long.parseLong(timestamps[0]), Long.parseLong(timestamps[1]), Long.parseLong(timestamps[2]), nlPos + 1);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
