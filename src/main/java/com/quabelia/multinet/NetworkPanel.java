/*
 * Builds and caches the network status popup for a PanelController. The layout is inflated once,
 * the ids of its text and icon children are recorded, and the text view's initial content is kept
 * as a template. SessionInfoUpdater later reads textId, iconId and text to fill in the user name
 * and avatar. attachTo re-parents the view, shows or hides it according to the controller's
 * hasEvent flag, and adds it to the given group.
 */
package com.quabelia.multinet;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

class NetworkPanel {

    int textId;
    int iconId;

    private PanelController owner;
    Context context;
    View view;

    private TextView textView;
    String text;

    NetworkPanel(PanelController owner) {
        this.owner = owner;
        this.context = null;
        this.view = null;
        this.textView = null;
        this.text = null;
    }

    private View inflateView() {
        View result = null;
        if (context != null) {
            // A cached view is returned without locking. The null check is repeated inside the
            // class-wide lock so that only one thread inflates the layout.
            if (view != null) {
                result = view;
            } else {
                synchronized (NetworkPanel.class) {
                    if (view == null) {
                        LayoutInflater inflater = LayoutInflater.from(this.context);
                        final Context appContext = this.context.getApplicationContext();
                        final Resources r = appContext.getResources();
                        final int layoutId = r.getIdentifier("mninfopanelnetwork", "layout", this.context.getPackageName());
                        textId = r.getIdentifier("mndirect_popup_text", "id", this.context.getPackageName());
                        iconId = r.getIdentifier("mndirect_popup_icon", "id", this.context.getPackageName());
                        view = inflater.inflate(layoutId, null);
                        textView = (TextView) view.findViewById(textId);
                        // The template is saved at inflation, so its {0} placeholder survives the
                        // later setText calls made by SessionInfoUpdater.
                        text = textView.getText().toString();
                        view.setVisibility(View.GONE);
                    }
                }
                result = view;
            }
        }
        return result;
    }

    public void setContext(final Context value) {
        owner.networkPanel.context = value;

        if (value == null) {
            // A null context drops both cached views so the next inflation rebuilds them. The text
            // template and the ids are kept.
            view = null;
            textView = null;
        }
    }

    public synchronized void attachTo(final ViewGroup group) {
        if (view != null) {
            final ViewGroup parent = (ViewGroup) view.getParent();

            if (parent != null) {
                parent.removeView(view);
            }

            if (owner.hasEvent) {
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.GONE);
            }
        }
        group.addView(inflateView());
    }
}
