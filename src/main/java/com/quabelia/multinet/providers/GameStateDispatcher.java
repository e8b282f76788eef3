/*
 * Hands the GameState fixed at construction to onGameState of the object passed to onResult. That
 * object must be a ProviderListener, or the cast throws ClassCastException.
 */
package com.quabelia.multinet.providers;

import com.quabelia.multinet.core.ResultCallback;

final class GameStateDispatcher implements ResultCallback {
    private MNVShopProvider provider;
    private GameState state;

    GameStateDispatcher(MNVShopProvider vProvider, GameState vState) {
        this.provider = vProvider;
        this.state = vState;
    }

    @Override
    public final void onResult(Object r) {
        ((ProviderListener) r).onGameState(this.state);
    }
}
