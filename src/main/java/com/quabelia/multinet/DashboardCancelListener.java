/*
 * When the dashboard dialog is cancelled, clears the helper's static showOnBind flag.
 */
package com.quabelia.multinet;

import android.content.DialogInterface;

final class DashboardCancelListener implements DialogInterface.OnCancelListener {

    private DashboardDialog owner;

    DashboardCancelListener(DashboardDialog dialog) {
        this.owner = dialog;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        MNDirectUIHelper.showOnBind = false;
    }
}
