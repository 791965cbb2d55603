package com.yh.gzcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.calvevia.sdk.customer.CustomerLinkHolder;
import com.calvevia.xieyi.AgreementDialog;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import java.util.List;

import standin.StandInServer;

/** The game screen: its interfaces, the CG video state, links, quitting the agreement, and the signed initSdk call it starts. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    static String last(EgretNativeAndroid egret) {
        List<String> sent = egret.sent;
        synchronized (sent) {
            return sent.get(sent.size() - 1);
        }
    }

    @Test
    public void gameStartsWithItsInterfacesAndTheVideoState() {
        Robolectric.buildActivity(MainActivity.class).setup();
        EgretNativeAndroid egret = MainActivity.nativeAndroid;
        assertTrue(egret.gameUrl, egret.gameUrl.matches(".*\\?ip=[0-9.]*&safeTop=\\d+&time=\\d+"));
        assertTrue(egret.interfaces.keySet().containsAll(List.of("ReqSafeArea", "ReqLogin", "Req_OpenUrl",
                "Req_ShowCGVideo", "REQ_QUIT_AGREEMENT", "ReqPay", "ReqUploadRole", "ReqLoginOut", "ReqCancellation")));

        // the CG video was copied out of the raw resource at start: the game is told it is ready
        egret.callFromGame("Req_ShowCGVideo", "videoState");
        assertEquals("Res_ShowCGVideo:2", last(egret));
    }

    @Test
    public void openUrlAddsTheSchemeAndSkipsAnEmptyLink() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.nativeAndroid.callFromGame("Req_OpenUrl", "{\"linkUrl\":\"gzcq.example/news\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://gzcq.example/news", view.getDataString());

        MainActivity.nativeAndroid.callFromGame("Req_OpenUrl", "{\"linkUrl\":\"http://gzcq.example/a\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://gzcq.example/a", shadowOf(activity).getNextStartedActivity().getDataString());

        MainActivity.nativeAndroid.callFromGame("Req_OpenUrl", "{\"linkUrl\":\"\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void quitAgreementWithdrawsConsentAndCloses() {
        Robolectric.buildActivity(XieYiActivity.class).setup();
        ShadowDialog.getLatestDialog().findViewById(com.calvevia.sdk.R.id.fx_btn_realname_ok).performClick();

        MainActivity game = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainActivity.nativeAndroid.callFromGame("REQ_QUIT_AGREEMENT", "");
        NoExit.expect(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)));
        assertTrue(game.isFinishing());

        // the next start asks for consent again
        Robolectric.buildActivity(XieYiActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AgreementDialog);
    }

    @Test
    public void initSdkIsSignedAndItsLinksKept() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Await.until("initSdk", () -> !CustomerLinkHolder.getInstance().url.isEmpty());
        assertEquals("http://127.0.0.1:" + StandInServer.PORT + "/customer?game_appid=1001", CustomerLinkHolder.getInstance().url);
        String request = server.requestsTo("/mumu/v2/game/initSdk").get(0);
        assertTrue(request, request.matches("GET \\S+&sign=[0-9a-f]{32} "));
    }
}
