/*
 * Static helpers that create the button on the current host activity and show, hide or reposition
 * it. The button is remade when the host activity changes, and a tap asks MNDirectUIHelper for the
 * dashboard.
 */
package com.quabelia.multinet;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

/**
 * The floating "Play" button over the host activity's content, at a Gravity location; a tap opens
 * the dashboard. Called on the main thread.
 */
public final class MNDirectButton {
    /**
     * Default corner; it is used when the button is next created.
     */
    private static int location = Gravity.TOP | Gravity.RIGHT;
    static Button button;

    private MNDirectButton() {
    }

    public static void initWithLocation(int gravity) {
        location = gravity;
        // The existing button's params are the FrameLayout ones given at creation, so its gravity
        // can change in place, and requestLayout applies the change.
        if (button != null) {
            ((FrameLayout.LayoutParams) button.getLayoutParams()).gravity = gravity;
            button.requestLayout();
        }
    }

    public static void show() {
        Activity host = MNDirectUIHelper.currHostActivity.get();
        // A button whose context is another activity belongs to an earlier host, so a new one is
        // built for the current host.
        if (host != null && (button == null || button.getContext() != host)) {
            button = new Button(host);
            button.setText("Play");
            button.setTextColor(Color.WHITE);
            StateListDrawable background = new StateListDrawable();
            // StateListDrawable takes the first matching entry, so the pressed colour must come
            // first; the empty state set matches any state and serves as the fallback.
            background.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(0xFF1C5A96));
            background.addState(new int[0], new ColorDrawable(0xFF3C8CDC));
            button.setBackground(background);
            button.setOnClickListener(v -> MNDirectUIHelper.showDashboard());
            ViewGroup content = (ViewGroup) host.findViewById(android.R.id.content);
            content.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, location));
        }
        // With no host activity and no earlier button, nothing is shown.
        if (button != null) {
            button.setVisibility(View.VISIBLE);
        }
    }

    public static void hide() {
        if (button != null) {
            button.setVisibility(View.GONE);
        }
    }
}
