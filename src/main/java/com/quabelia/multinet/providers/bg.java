package com.quabelia.multinet.providers;

/**
 * A checkout listener under the name that the app's glue was built against: a() on success,
 * a(g_2) on failure.
 */
public abstract class bg extends NoOpProviderListener {
    public void a() {
    }

    public void a(g_2 state) {
    }

    @Override
    public void onStart() {
        a();
    }

    @Override
    public void onEvent(GameState state) {
        // The cast throws ClassCastException for any state that is not a g_2.
        a((g_2) state);
    }
}
