/*
 * Holds the high-score panel's lazily inflated view for a HighScoreHost. The context must be set
 * before inflation, and it is set through the host's panel field. Clearing the context drops the
 * cached view. attachTo moves an existing view out of its old parent, sets its visibility from the
 * host's visible flag, and then adds the view to the new group.
 */
package com.quabelia.multinet;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

final class HighScorePanel {

    private HighScoreHost owner;
    Context context;
    View view;

    HighScorePanel(HighScoreHost owner) {
        this.owner = owner;
        this.context = null;
        this.view = null;
    }

    private synchronized View inflateView() {
        View result = null;
        if (this.context != null) {
            if (this.view == null) {
                LayoutInflater inflater = LayoutInflater.from(this.context);
                Context appContext = this.context.getApplicationContext();
                Resources res = appContext.getResources();
                // The layout is looked up by name at runtime, and an unknown name gives id 0.
                int layoutId = res.getIdentifier("mninfopanelhighscore", "layout", this.context.getPackageName());

                this.view = inflater.inflate(layoutId, null, false);
                // A newly inflated view starts GONE. attachTo applies the host's visible flag only
                // to a view that already existed before the call.
                this.view.setVisibility(View.GONE);
            }
            result = this.view;
        }
        return result;
    }

    synchronized void attachTo(final ViewGroup group) {
        if (this.view != null) {
            final ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(this.view);
            }

            if (owner.visible) {
                this.view.setVisibility(View.VISIBLE);
            } else {
                this.view.setVisibility(View.GONE);
            }
        }
        group.addView(inflateView());
    }

    public void setContext(final Context value) {
        this.owner.panel.context = value;
        if (value == null) {
            this.view = null;
        }
    }
}
