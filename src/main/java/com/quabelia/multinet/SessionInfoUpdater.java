/*
 * Runs a timed network-status popup on a worker thread. It builds the text from the panel template
 * and the session user name, loads the avatar if needed, and posts ShowTextTask. It then waits and
 * posts HidePanelTask. The panel view and container are captured at construction, and the popup
 * works only on those. It shares hasEvent, bitmap, lastId and sceneFlag with the controller.
 */
package com.quabelia.multinet;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabelia.multinet.core.MNSession;

final class SessionInfoUpdater implements Runnable {

    PanelController owner;
    final View panelView;
    private View boundView;

    SessionInfoUpdater(PanelController controller) {
        this.owner = controller;
        this.panelView = controller.networkPanel.view;
        this.boundView = controller.containerRef.get();
    }

    /**
     * This method runs on the UI thread through ShowTextTask. Any failure, such as a child view
     * that is not found, is swallowed, so the panel is still made visible.
     */
    void updateText(final String value) {
        try {
            final TextView txt = (TextView) this.panelView.findViewById(this.owner.networkPanel.textId);
            txt.setText(value);
            if (owner.bitmap != null) {
                ImageView image =(ImageView) this.panelView.findViewById(this.owner.networkPanel.iconId);
                image.setImageBitmap(owner.bitmap);
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void run() {
        String str;
        final MNSession session = MNDirect.getSession();
        owner.hasEvent = true;
        if ((session != null) && (session.getUserName() != null)) {
            str = owner.networkPanel.text.replace("{0}", session.getUserName());
        } else {
            // Without a user name the placeholder becomes ".", so a template "Hi {0}" yields "Hi
            // .".
            str = owner.networkPanel.text.replace("{0}", ".");
        }

        // The avatar is refetched only when none is cached or the user changed, and only with a
        // session; the check is repeated under the lock so only one thread loads it.
        if ((session != null) && ((this.owner.bitmap == null) || (this.owner.lastId.longValue() != session.getUserId()))) {
            synchronized (this.owner.bitmapLock) {
                if ((this.owner.bitmap == null) || (this.owner.lastId.longValue() != session.getUserId())) {
                    final BitmapLoader loader = new BitmapLoader(owner);
                    loader.load(session.getUserInfo().getAvatarUrl());
                    // The wait lasts at most ten seconds. lastId is recorded even after a timeout,
                    // but a failed load leaves bitmap null, so the next run tries again.
                    loader.loadedSignal.block(10000);
                    this.owner.lastId = Long.valueOf(session.getUserId());
                }
            }
        }

        synchronized (this.owner.sceneLock) {
            this.owner.sceneFlag = true;
            // the panel stays visible for at most four seconds
            long l = System.currentTimeMillis() + 4000L;

            try {
                this.boundView.post(new ShowTextTask(this, str));
            } catch (Exception ex) {
            }

            // Polls every 10 ms until the deadline passes or another thread clears sceneFlag. An
            // interrupt also ends the wait and clears hasEvent.
            while (this.owner.sceneFlag) {
                if (System.currentTimeMillis() >= l) {
                    this.owner.sceneFlag = false;
                    this.owner.hasEvent = false;
                }
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException ex) {
                    this.owner.sceneFlag = false;
                    owner.hasEvent = false;
                }

            }
            try {
                this.boundView.post(new HidePanelTask(this));
            } catch (final Exception ex) {
            }
        }

    }
}
