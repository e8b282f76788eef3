/*
 * Result callback that casts the delivered object to IndexListener and passes it the index fixed
 * at construction.
 */
package com.quabelia.multinet.core;

final class IndexedResultCallback implements ResultCallback {
    private int index;
    private ProfileRequest target;

    IndexedResultCallback(ProfileRequest profileRequest, int idx) {
        this.target = profileRequest;
        this.index = idx;
    }

    /**
     * An object that is not an IndexListener makes this cast throw ClassCastException.
     */
    @Override
    public void onResult(Object obj) {
        ((IndexListener) obj).onIndex(this.index);
    }
}
