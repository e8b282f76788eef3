package com.quabelia.multinet;

/**
 * The game's callbacks from the SDK (MNDirect.init), on the main thread; each does nothing until
 * the game overrides it.
 */
public abstract class MNDirectEventHandlerAbstract {
    /** The server starts a game. */
    public void mnDirectDoStartGameWithParams(MNGameParams params) {
    }

    /** The dashboard goes back to the game. */
    public void mnDirectViewDoGoBack() {
    }

    public void mnDirectDoFinishGame() {
    }

    public void mnDirectDoCancelGame() {
    }

    /**
     * Each server error, with its code and message.
     */
    public void mnDirectErrorOccurred(ErrorDetails error) {
    }

    /**
     * Called only on a real change; MNSession ignores a status equal to the current one.
     */
    public void mnDirectSessionStatusChanged(int newStatus) {
    }
}
