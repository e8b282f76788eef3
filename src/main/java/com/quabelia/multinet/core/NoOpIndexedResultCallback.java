/*
 * Result callback that stores a request and an index but does nothing when onResult is called.
 */
package com.quabelia.multinet.core;

final class NoOpIndexedResultCallback implements ResultCallback {
    private int index;
    private ProfileRequest target;

    NoOpIndexedResultCallback(ProfileRequest profileRequest, int idx) {
        this.target = profileRequest;
        this.index = idx;
    }

    public void onResult(Object obj) {
    }
}
