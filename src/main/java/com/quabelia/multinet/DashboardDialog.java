/*
 * Full-screen, title-less dialog owned by the host activity, showing a profile view bound to the
 * session; its cancel, dismiss and key listeners each get this dialog.
 */
package com.quabelia.multinet;

import android.app.Activity;
import android.app.Dialog;

import com.quabelia.multinet.core.MNSession;
import com.quabelia.multinet.core.MNUserProfileView;

/**
 * The dashboard: a full-screen dialog on the host activity that shows the session's web pages.
 */
public final class DashboardDialog extends Dialog {
    final MNUserProfileView profileView;

    DashboardDialog(Activity host, MNSession session) {
        super(host, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // MNDirectUIHelper.setHostActivity compares the owner with a new host activity to decide
        // whether to close this dialog.
        setOwnerActivity(host);
        profileView = new MNUserProfileView(host, session);
        setContentView(profileView);
        setOnCancelListener(new DashboardCancelListener(this));
        setOnDismissListener(new DashboardDismissListener(this));
        setOnKeyListener(new DashboardKeyListener(this));
    }
}
