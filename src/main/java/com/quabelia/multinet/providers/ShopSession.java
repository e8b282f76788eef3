package com.quabelia.multinet.providers;

/**
 * The session that a TimedRequest belongs to. Nothing in the present code makes one.
 */
final class ShopSession {
}
