package com.quabelia.multinet.providers;

/* Receives shop transaction events and asks about the current user
 */
public interface ShopSink {
    /**
     * The whose argument is a user id, so a sink can check it with isCurrentUser.
     */
    void notifyTransactionFailed(long whose, int type, String data);
    void notifyPurchase(long clientTransactionId, long serverTransactionId, String name, boolean success);
    void notifyMessage(String msg);

    boolean isCurrentUser(long userId);

    void notifyItemRevoked(long whose, int type, String data);
}
