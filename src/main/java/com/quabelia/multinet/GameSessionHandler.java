package com.quabelia.multinet;

import android.app.Activity;

import com.quabelia.multinet.core.SessionEventAdapter;

/**
 * Hands the session's game events to the game's handler, on the host activity's UI thread; the
 * tasks lock this handler, and none calls the game once shutdown has dropped it.
 */
final class GameSessionHandler extends SessionEventAdapter {
    MNDirectEventHandlerAbstract game;

    GameSessionHandler(MNDirectEventHandlerAbstract game) {
        this.game = game;
    }

    /**
     * Takes the same lock as the tasks, so no task calls the game after this returns.
     */
    synchronized void shutdown() {
        game = null;
    }

    @Override
    public void doStartGameWithParams(MNGameParams params) {
        post(new StartGameTask(this, params));
    }

    @Override
    public void doFinishGame() {
        post(new FinishGameTask(this));
    }

    @Override
    public void doCancelGame() {
        post(new CancelGameTask(this));
    }

    @Override
    public void errorOccurred(ErrorDetails error) {
        post(new ErrorTask(this, error));
    }

    @Override
    public void sessionStatusChanged(int newStatus, int oldStatus) {
        post(new SessionStatusTask(this, newStatus));
    }

    /**
     * An event that arrives while there is no host activity is dropped, not queued.
     */
    private void post(Runnable task) {
        Activity host = MNDirectUIHelper.currHostActivity.get();
        if (host != null) {
            // Runs at once when already on the UI thread, otherwise queued there.
            host.runOnUiThread(task);
        }
    }
}
