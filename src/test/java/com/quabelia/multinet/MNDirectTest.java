/*
 * Runs MNDirect against the in-process GameServer under Robolectric and checks that server-side
 * game events, a rejected login and the welcome panel reach the game's code. Each test builds a
 * host Activity and calls MNDirect.init with a handler that records what it is given. It then
 * drives the server and idles the main looper, so callbacks posted there run before the
 * assertions. stop shuts MNDirect down after every test, so each init starts from nothing.
 */
package com.quabelia.multinet;

import static com.quabelia.multinet.MainLooper.idle;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.quabelia.multinet.server.GameServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MNDirectTest {
    /**
     * JUnit runs this even when a test fails, so a session left by one test cannot answer the next
     * one's calls.
     */
    @After
    public void stop() {
        MNDirect.shutdown();
    }

    @Test
    public void theServersGameEventsReachTheGamesHandler() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> calls = new ArrayList<String>();
        MNDirect.init(47300, "YOUR_GAME_SECRET", new MNDirectEventHandlerAbstract() {
            public void mnDirectDoStartGameWithParams(MNGameParams params) {
                calls.add("start");
            }

            public void mnDirectDoFinishGame() {
                calls.add("finish");
            }

            public void mnDirectDoCancelGame() {
                calls.add("cancel");
            }

            public void mnDirectSessionStatusChanged(int status) {
                calls.add("status " + status);
            }
        }, host);
        // The three server calls are only queued at first. The handler sees nothing until the
        // looper is idled, and then the two status changes from the login come before start,
        // finish and cancel, in that order.
        GameServer.startGame();
        GameServer.finishGame();
        GameServer.cancelGame();
        idle();
        assertEquals(List.of("status 1", "status 50", "start", "finish", "cancel"), calls);
    }

    @Test
    public void aWrongLoginReachesTheGamesHandlerAsAnError() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> errors = new ArrayList<String>();
        MNDirect.init(47300, "wrong", new MNDirectEventHandlerAbstract() {
            public void mnDirectErrorOccurred(ErrorDetails error) {
                errors.add(error.code + " " + error.message);
            }
        }, host);
        // The rejected login is reported only once the looper runs. The expected entry joins the
        // code and the message with a space, as the handler does.
        idle();
        assertEquals(List.of(GameServer.BAD_LOGIN + " wrong game id or secret"), errors);
    }

    @Test
    public void withoutASessionTheWelcomePanelStillShowsAndHides() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MNDirect.init(47300, "YOUR_GAME_SECRET", new MNDirectEventHandlerAbstract() {
        }, host);
        idle();
        PanelController welcome = new PanelController(MNDirect.getSession());
        welcome.setActivity(host);
        idle();
        // Shutting MNDirect down before the updater runs is the point of the test: the panel must
        // still show and hide with no session behind it, and the greeting asserted below is what
        // it shows then.
        MNDirect.shutdown();
        // an interrupt ends the four seconds' display at once
        Thread.currentThread().interrupt();
        // Run directly on the test thread, so the interrupt set above applies to its wait. The
        // idle that follows lets the view changes it posts land before the controller is shut
        // down.
        new SessionInfoUpdater(welcome).run();
        idle();
        welcome.shutdown();
        View panel = welcome.networkPanel.view;
        assertEquals("Welcome, .!", ((TextView) panel.findViewById(welcome.networkPanel.textId)).getText().toString());
        assertEquals(View.GONE, panel.getVisibility());
    }
}
