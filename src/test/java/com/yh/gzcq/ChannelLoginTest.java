package com.yh.gzcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.calvevia.sdk.SdkFunction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

/** Job 1: the game's ReqLogin → the MuMu SMS login screen → the channel login → ResLogin with uid:token. */
@RunWith(RobolectricTestRunner.class)
public class ChannelLoginTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    @Test
    public void smsLoginReachesTheGame() {
        int regUser = server.requestsTo("/yofun/api/v1/reg_user").size();
        Activity screen = LoginFlow.requestLogin(LoginFlow.startGame());
        LoginFlow.smsLogin(screen, "13800000001"); // phone, code asked for, the code the stand-in sent, login
        assertTrue(LoginFlow.lastSent(), LoginFlow.lastSent().matches("ResLogin:\\w+:\\w+"));
        assertTrue(screen.isFinishing());
        assertEquals(regUser + 1, server.requestsTo("/yofun/api/v1/reg_user").size());
    }

    @Test
    public void emptyPhoneOrCodeShowsTheScreensErrorAndARefusedCodeTheServersMessage() {
        Activity screen = LoginFlow.requestLogin(LoginFlow.startGame());
        LoginFlow.agree(screen);
        LoginFlow.tapLogin(screen);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        LoginFlow.field(screen, 1).setText("13800000002");
        LoginFlow.tapLogin(screen);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        LoginFlow.field(screen, 2).setText("000000");
        LoginFlow.tapLogin(screen);
        Await.until("the refusal shows", () -> LoginFlow.errorTip(screen).equals("验证码错误或已过期"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void closingTheScreenReportsCancelAndTheNextRequestShowsItAgain() {
        MainActivity game = LoginFlow.startGame();
        Activity screen = LoginFlow.requestLogin(game);
        LoginFlow.view(screen, "mumu_sdk_close_btn").performClick();
        Await.until("the cancel reaches the channel SDK", () -> !SdkFunction.isLogining);
        assertTrue(screen.isFinishing());
        assertFalse(LoginFlow.lastSent().startsWith("ResLogin"));

        LoginFlow.aSecondLater(); // the channel SDK rejects a second login within a second
        LoginFlow.requestLogin(game);
    }
}
