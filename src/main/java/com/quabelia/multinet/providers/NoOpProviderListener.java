package com.quabelia.multinet.providers;

/* NOOP provider listener
 */
public class NoOpProviderListener implements ProviderListener {
    /**
     * Subclasses can override only the callbacks they need.
     */
    @Override
    public void onStart() {
        // do nothing
    }

    @Override
    public void onEvent(GameState message) {
        // do nothing
    }
}
