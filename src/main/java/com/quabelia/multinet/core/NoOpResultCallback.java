/*
 * Result callback holding a ProfileRequest whose onResult ignores the delivered object.
 */
package com.quabelia.multinet.core;

final class NoOpResultCallback implements ResultCallback {
    private ProfileRequest target;

    NoOpResultCallback(ProfileRequest profileRequest) {
        this.target = profileRequest;
    }

    public void onResult(Object obj) {
    }
}
