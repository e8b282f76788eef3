/*
 * Manages a lazily inflated achievement panel view for an AchievementPanelHost, and offers a
 * static helper that downloads a bitmap over HTTP. A context must be supplied through setContext
 * before inflateView or attachTo produce anything. attachTo takes the view out of any previous
 * parent and adds it to the given group. A newly built view is hidden through the host's
 * achievementPanel, and clearing the context drops the cached view so the next inflation builds a
 * new one.
 */
package com.quabelia.multinet;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

final class AchievementPanel {

    private AchievementPanelHost panel;
    Context context;
    View view;

    AchievementPanel(AchievementPanelHost owner) {
        this.panel = owner;
        this.context = null;
        this.view = null;
    }

    /**
     * Returns null instead of throwing when the URL is malformed or any I/O step fails. The
     * finally block closes the stream and disconnects even when decoding throws.
     */
    protected static Bitmap downloadBitmap(String url) {
        URL aURL;
        Bitmap b;

        try {
            aURL = new URL(url);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
            aURL = null;
        }
        if (aURL == null) {
            return null;
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
            conn.setDoInput(true);
            conn.setUseCaches(true);
            conn.connect();
            InputStream in = conn.getInputStream();
            try {
                b = BitmapFactory.decodeStream(in, null, null);
            } finally {
                in.close();
                conn.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
            b = null;
        }
        return b;

    }

    public synchronized View inflateView() {
        View result = null;

        if (this.context != null) {
            if (this.view == null) {
                LayoutInflater inflater = LayoutInflater.from(this.context);
                final Context appContext = this.context.getApplicationContext();
                final Resources res = appContext.getResources();
                // The layout is found by name at runtime, so an unknown name yields id 0 rather
                // than a compile-time error.
                final int layoutId = res.getIdentifier("mninfopanelachievement", "layout", this.context.getPackageName());

                this.view = inflater.inflate(layoutId, null, false);
                this.panel.achievementPanel.setVisible(false);
            }
            result = this.view;
        }

        return result;
    }

    public synchronized void setContext(final Context value) {
        // The context is written through the host's achievementPanel field. Passing null also
        // discards this object's cached view, so a later inflation rebuilds it.
        this.panel.achievementPanel.context = value;

        if (value == null) {
            this.view = null;
        }
    }

    public synchronized void attachTo(final ViewGroup group) {
        if (this.view != null) {
            // The view is detached from its old parent first because an Android view can have only
            // one parent, and addView would otherwise throw.
            ViewGroup parent = (ViewGroup) this.view.getParent();
            if (parent != null) {
                parent.removeView(this.view);
            }
        }

        if (this.context != null) {
            group.addView(inflateView());
        }
    }

    public void setVisible(final boolean value) {
        if (this.view != null) {
            // GONE is used rather than INVISIBLE, so a hidden panel takes up no layout space.
            this.view.setVisibility(value ? View.VISIBLE : View.GONE);
        }
    }
}
