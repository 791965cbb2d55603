package com.yh.gzcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Job 9: the game's ReqLoginOut logs out through the MuMu SDK; the next ReqLogin shows the login screen again. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    @Test
    public void logoutReachesTheGameAndTheNextLoginShowsTheScreen() {
        MainActivity game = LoginFlow.startGame();
        LoginFlow.smsLogin(LoginFlow.requestLogin(game), "13800000091");
        String first = LoginFlow.lastSent();

        MainActivity.nativeAndroid.callFromGame("ReqLoginOut", "");
        LoginFlow.awaitSent("ResLoginOut");
        Await.until("login/log_out is called", () -> server.requestsTo("/mumuapi/api/v1/login/log_out").size() == 1);

        LoginFlow.aSecondLater(); // the channel SDK rejects a second login within a second
        Activity screen = LoginFlow.requestLogin(game);
        LoginFlow.smsLogin(screen, "13800000092");
        assertTrue(LoginFlow.lastSent().startsWith("ResLogin:"));
        assertTrue(!first.equals(LoginFlow.lastSent()));
    }
}
