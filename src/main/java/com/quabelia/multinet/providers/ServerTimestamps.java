package com.quabelia.multinet.providers;

/**
 * The first line of a virtual-items transaction message (com.quabelia.mn.vi "a" or "f"): the
 * server's transaction id, the client's and the user's id, and where the rest of the message
 * starts.
 */
final class ServerTimestamps {
    public long serverTransactionId;
    public long clientTransactionId;
    public long corrUserId;
    public int bodyOffset;

    private ServerTimestamps(long vServerTransactionId, long vClientTransactionId, long vCorrUserId, int vBodyOffset) {
        this.serverTransactionId = vServerTransactionId;
        this.clientTransactionId = vClientTransactionId;
        this.corrUserId = vCorrUserId;
        this.bodyOffset = vBodyOffset;
    }

    /**
     * Needs exactly three tab-separated longs before the first newline, else returns null.
     * bodyOffset gets the offset past the newline, so "1\t2\t3\nx" gives 6.
     */
    public static ServerTimestamps parse(String text) {
        // 10 is the '\n' character.
        int nlPos = text.indexOf(10);
        if (nlPos < 0) {
            return null;
        }
        String[] fields = text.substring(0, nlPos).split("\t");
        if (fields.length != 3) {
            return null;
        }
        try {
            return new ServerTimestamps(Long.parseLong(fields[0]), Long.parseLong(fields[1]), Long.parseLong(fields[2]), nlPos + 1);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
