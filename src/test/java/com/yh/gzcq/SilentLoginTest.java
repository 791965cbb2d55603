package com.yh.gzcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Job 6: a kept login is used on the next login (login/to_game), with no screen. */
@RunWith(RobolectricTestRunner.class)
public class SilentLoginTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    @Test
    public void theNextStartLogsInWithTheKeptLogin() {
        Activity screen = LoginFlow.requestLogin(LoginFlow.startGame());
        LoginFlow.smsLogin(screen, "13800000061");
        String first = LoginFlow.lastSent();
        LoginFlow.settle();

        // the game is started again: its login goes through login/to_game, no screen opens
        MainActivity game = LoginFlow.startGame();
        int toGame = server.requestsTo("/mumuapi/api/v1/login/to_game").size();
        MainActivity.nativeAndroid.callFromGame("ReqLogin", "");
        LoginFlow.awaitSent("ResLogin:");
        assertEquals(toGame + 1, server.requestsTo("/mumuapi/api/v1/login/to_game").size());
        assertEquals(first.split(":")[1], LoginFlow.lastSent().split(":")[1]);
        assertNull(shadowOf(game).getNextStartedActivity());
    }
}
