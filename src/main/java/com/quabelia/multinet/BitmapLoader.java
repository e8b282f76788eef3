/*
 * Fetches an image for a PanelController and signals completion through a ConditionVariable, so a
 * caller can block until the fetch ends. load starts the request with this object as listener.
 * handleStream decodes the body into the controller, while deliver stores a null bitmap, and both
 * paths open loadedSignal.
 */
package com.quabelia.multinet;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.ConditionVariable;

import com.quabelia.multinet.core.ProfileInfo;
import com.quabelia.multinet.core.ProfileResult;
import com.quabelia.multinet.core.ResultListener;

import java.io.InputStream;

import org.apache.http.conn.ssl.BrowserCompatHostnameVerifier;

final class BitmapLoader extends ProfileInfo implements ResultListener {

    /**
     * A waiting thread such as SessionInfoUpdater blocks on this signal with a timeout.
     */
    public ConditionVariable loadedSignal = new ConditionVariable();
    private PanelController target;

    BitmapLoader(PanelController target) {
        this.target = target;
    }

    @Override
    public final void deliver(ProfileInfo info, ProfileResult res) {
        target.setBitmap((Bitmap) null);
        loadedSignal.open();
    }

    @Override
    protected final void handleStream(InputStream is) {
        target.setBitmap(BitmapFactory.decodeStream(is));
        loadedSignal.open();
    }

    public final void load(String uri) {
        setHostnameVerifier(new BrowserCompatHostnameVerifier());
        super.request(uri, null, this);
    }
}
