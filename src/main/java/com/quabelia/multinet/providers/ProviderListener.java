package com.quabelia.multinet.providers;

/**
 * A listener of MNVShopProvider's checkouts. Each event has two names; the dispatchers call
 * onUpdated and onGameState, which pass on to onStart and onEvent.
 */
public interface ProviderListener {
    /** A checkout succeeded. */
    void onStart();

    /** A checkout failed; the state tells why. */
    void onEvent(GameState state);

    /**
     * Dispatchers call this name, so implementers override onStart and get both.
     */
    default void onUpdated() {
        onStart();
    }

    /**
     * Same pattern: implementers override onEvent.
     */
    default void onGameState(GameState state) {
        onEvent(state);
    }
}
