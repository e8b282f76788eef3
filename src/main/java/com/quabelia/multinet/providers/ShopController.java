package com.quabelia.multinet.providers;

/**
 * The shop state that StateChangeListener resets when the session goes offline. Nothing in the
 * present code makes one, and nothing tells what it holds.
 */
final class ShopController {
    void onSessionReset() {
    }
}
