package com.yh.gzcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvevia.sdk.customer.CustomerLinkHolder;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import standin.StandInServer;

/** J4 game screen, J24 CG video state, and the channel SDK's signed initSdk call it starts. */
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
    public void initSdkIsSignedAndItsLinksKept() {
        CustomerLinkHolder.getInstance().url = "";
        Robolectric.buildActivity(MainActivity.class).setup();
        Await.until("initSdk", () -> !CustomerLinkHolder.getInstance().url.isEmpty());
        assertEquals("http://127.0.0.1:18480/customer?game_appid=1001", CustomerLinkHolder.getInstance().url);
        String request = server.requestsTo("/mumu/v2/game/initSdk").get(0);
        assertTrue(request, request.matches("GET \\S+&sign=[0-9a-f]{32} "));
    }
}
