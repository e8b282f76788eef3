/*
 * Result listener that can also receive plain text for a profile info.
 */
package com.quabelia.multinet.core;

public interface TextResultListener extends ResultListener {
    public void deliverText(ProfileInfo profileInfo, String text);
}
