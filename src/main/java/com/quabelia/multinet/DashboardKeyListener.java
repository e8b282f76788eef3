/*
 * Makes the back key close the dashboard through the helper and consumes that key. Every other key
 * returns false, so the dialog handles it normally.
 */
package com.quabelia.multinet;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DashboardKeyListener implements DialogInterface.OnKeyListener {

    private DashboardDialog owner;

    DashboardKeyListener(DashboardDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        boolean result = false;

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            MNDirectUIHelper.hideDashboard();
            result = true;
        }

        return result;
    }
}
