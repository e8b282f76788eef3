/*
 * Calls the controller's onSessionReset when the state moves from any value other than 0 or 1 into
 * 0 or 1, so 3 to 1 triggers it but 1 to 0 does not.
 */
package com.quabelia.multinet.providers;

import com.quabelia.multinet.core.SessionEventAdapter;

/* for ShopController
 * Listens to Multinet core state change messages
 */
final class StateChangeListener extends SessionEventAdapter {
    private ShopController shop;

    StateChangeListener(ShopController shop) {
        this.shop = shop;
    }

    private static boolean isOtherState(int state) {
        return (state != 0) && (state != 1);
    }

    @Override
    public final void onStateChange(int oldState, int state) {
        if (isOtherState(oldState) && !isOtherState(state)) {
            shop.onSessionReset();
        }
    }
}
