package com.quabelia.multinet.providers;

import com.quabelia.multinet.core.ListenerList;
import com.quabelia.multinet.core.MNSession;

/**
 * The virtual shop. A checkout of packs goes to the server (com.quabelia.mn.vi "c<client
 * transaction id>" and lines "<pack id>\t<count>"), which charges for them and answers with a
 * virtual-items transaction: the VItems provider (ShopProvider) applies it and tells this
 * provider's sink (ShopListener), and the provider tells its ProviderListeners, on the main
 * thread, of the success or of the failure.
 */
public class MNVShopProvider {
    MNSession session;
    private final ShopProvider vItemsProvider;
    private final ListenerList eventHandlers = new ListenerList();
    private final ResultCodeListener configListener = new ResultCodeListener(this);
    private final ShopListener sink = new ShopListener(this);

    public MNVShopProvider(MNSession session, ShopProvider vItemsProvider) {
        this.session = session;
        this.vItemsProvider = vItemsProvider;
        session.getStatusNotifier().addStatusListener(configListener);
        // The sink hears ShopProvider's completed transactions; shutdown removes it again.
        vItemsProvider.handler.listeners.add(sink);
    }

    public void shutdown() {
        session.getStatusNotifier().removeStatusListener(configListener);
        if (vItemsProvider.handler.listeners != null) {
            vItemsProvider.handler.listeners.remove(sink);
        }
        // After shutdown, handlers added earlier hear no more events from this provider.
        eventHandlers.clearAll();
    }

    public void addEventHandler(ProviderListener listener) {
        eventHandlers.add(listener);
    }

    public void removeEventHandler(ProviderListener listener) {
        eventHandlers.remove(listener);
    }

    /** Buys counts[i] of pack packIds[i]; the transaction id is the client's own (ShopProvider.nextSequence). */
    public void execCheckoutVShopPacks(int[] packIds, int[] counts, long clientTransactionId) {
        // Example: packs {5, 7}, counts {1, 3} and id 42 give "c42\n5\t1\n7\t3". counts must be at
        // least as long as packIds.
        StringBuilder request = new StringBuilder("c").append(clientTransactionId);
        for (int i = 0; i < packIds.length; i++) {
            request.append('\n').append(packIds[i]).append('\t').append(counts[i]);
        }
        session.sendPluginMessage("com.quabelia.mn.vi", request.toString());
    }

    void onTransactionFailed(int code, String message, long whose) {
        eventHandlers.dispatch(new GameStateDispatcher(this, new g_2(code, message)));
    }

    void onTransactionCompleted(long clientTransactionId, long serverTransactionId, String name, boolean ok) {
        // A completed transaction whose ok is false reaches no listener.
        if (ok) {
            eventHandlers.dispatch(new ConnectionDispatcher(this, new ShopRefresh(clientTransactionId, serverTransactionId)));
        }
    }

    /** The session's configuration has come: the listeners are walked (NoOpDispatcher). */
    static void onConfigLoaded(MNVShopProvider provider) {
        // Runs for every status that ResultCodeListener passes here.
        provider.eventHandlers.dispatch(new NoOpDispatcher(provider));
    }
}
