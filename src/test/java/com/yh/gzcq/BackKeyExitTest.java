package com.yh.gzcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calvevia.sdk.config.ChannelConf;
import com.calvevia.sdk.config.Configurationer;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.hex.UserSessionManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** The Back key on the game screen: the MuMu exit dialog when the channel takes the exit (sdkexit), else the app's own. */
@RunWith(RobolectricTestRunner.class)
public class BackKeyExitTest {
    private StandInServer server;
    private MainActivity game;

    @Before
    public void startGame() throws Exception {
        server = StandInServer.start();
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        MuMuInitTest.awaitInit();
    }

    /** Back → SdkFunction.exit → hub quit → MuMu's exit dialog */
    private LaunchActivity exitDialog() {
        game.onBackPressed();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(4, intent.getIntExtra("launch_type", -1));
        LaunchActivity page = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        StartApp.print("exit", page.getWindow().getDecorView());
        return page;
    }

    @Test
    public void exitDialogShowsTheAdOfALoggedInPlayer() {
        LoginInfo login = new LoginInfo();
        login.setUid(20000001);
        login.setToken("user-token");
        login.setLogin(true);
        login.setPriorLogin(true);
        UserSessionManager.getInstance().storeLogin(login);
        try {
            int asked = server.requestsTo("/mumuapi/api/v1/other/get_ads").size();
            LaunchActivity page = exitDialog();
            Await.until("other/get_ads", () -> server.requestsTo("/mumuapi/api/v1/other/get_ads").size() > asked);
            View ad = page.findViewById(MuMuInitTest.id(page, "mumu_sdk_exit_img"));
            Await.until("the ad bound", ad::hasOnClickListeners);
            ad.performClick();
            Intent open = shadowOf(page).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals("http://127.0.0.1:" + StandInServer.PORT + "/mumu/ad?app_id=gzcq_mumu", open.getDataString());
        } finally {
            login.setLogin(false);
            login.setToken(null);
            UserSessionManager.getInstance().storeLogin(login);
        }
    }

    @Test
    public void confirmClosesTheGame() {
        LaunchActivity page = exitDialog();
        NoExit.expect(() -> page.findViewById(MuMuInitTest.id(page, "mumu_sdk_exit_confirm")).performClick());
        assertTrue(game.isFinishing());
    }

    @Test
    public void cancelOrCloseStaysInTheGame() {
        LaunchActivity page = exitDialog();
        page.findViewById(MuMuInitTest.id(page, "mumu_sdk_exit_cancel")).performClick();
        assertTrue(MuMuInitTest.closed(page));
        assertFalse(game.isFinishing());

        LaunchActivity again = exitDialog();
        again.findViewById(MuMuInitTest.id(again, "mumu_sdk_close_btn")).performClick();
        assertTrue(MuMuInitTest.closed(again));
        assertFalse(game.isFinishing());
    }

    @Test
    public void withoutTheChannelExitTheAppAsksItself() throws Exception {
        ChannelConf channel = Configurationer.getChannelConf();
        Configurationer.getInstance().setChannelConf(new ChannelConf(new JSONObject("{\"sdkexit\":false}")));
        try {
            game.onBackPressed();
            AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("是否确认退出游戏？", shadowOf(ask).getTitle().toString());
            ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            assertFalse(MuMuInitTest.closed(game));

            game.onBackPressed();
            AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
            NoExit.expect(() -> {
                confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            });
            assertTrue(game.isFinishing());
        } finally {
            Configurationer.getInstance().setChannelConf(channel);
        }
    }
}
