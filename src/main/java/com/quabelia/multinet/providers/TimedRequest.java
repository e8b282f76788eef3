/*
 * Ties a ServerRequest to its session and a long deadline. The request and deadline are public,
 * and the session is private.
 */
package com.quabelia.multinet.providers;

import com.quabelia.multinet.core.ServerRequest;

final class TimedRequest {
    private ShopSession session;
    public ServerRequest request;
    public long deadline;

    public TimedRequest(ShopSession vSession, ServerRequest vRequest, long vDeadline) {
        this.session = vSession;
        this.request = vRequest;
        this.deadline = vDeadline;
    }
}
