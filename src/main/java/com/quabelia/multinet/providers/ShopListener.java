/*
 * Adapts ShopSink callbacks to MNVShopProvider: failed transactions and revoked items both reach
 * onTransactionFailed with the arguments reordered to type, data and user, purchases pass to
 * onTransactionCompleted unchanged, and plain messages are dropped.
 */
package com.quabelia.multinet.providers;

/* Forwards shop sink events to MNVShopProvider
 */
final class ShopListener implements ShopSink {
    private MNVShopProvider provider;

    ShopListener(MNVShopProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void notifyTransactionFailed(long whose, int type, String data) {
        // Revocations are reported as failed transactions too.
        provider.onTransactionFailed(type, data, whose);
    }

    @Override
    public final void notifyPurchase(long clientTransactionId, long serverTransactionId, String name, boolean success) {
        provider.onTransactionCompleted(clientTransactionId, serverTransactionId, name, success);
    }

    @Override
    public final void notifyMessage(String msg) {
    }

    @Override
    public final boolean isCurrentUser(long userId) {
        // True only when the id equals the user id the provider's session reports at the moment of
        // the call.
        return (userId == provider.session.getMyUserId());
    }

    @Override
    public final void notifyItemRevoked(long whose, int type, String data) {
        provider.onTransactionFailed(type, data, whose);
    }
}
