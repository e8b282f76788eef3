package com.quabelia.multinet.core;

/**
 * The request that IndexedResultCallback and the no-op result callbacks belong to. Nothing in the
 * present code makes one, and the callbacks read nothing of it.
 */
final class ProfileRequest {
}
