package com.yh.gzcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvevia.sdk.config.Configurationer;
import com.calvevia.sdk.manager.ChannelSdkManager;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.MuMuLoginInfo;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** What the game hears from the channel SDK's listener codes, and the channel server's error answers to login and order. */
@RunWith(RobolectricTestRunner.class)
public class ChannelAnswerCodesTest {
    private StandInServer server;
    private MainActivity game;
    private EgretNativeAndroid egret;
    private int sentBefore;

    @Before
    public void startGame() throws Exception {
        server = StandInServer.start();
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        egret = MainActivity.nativeAndroid;
        MuMuInitTest.awaitInit();
        sentBefore = egret.sent.size();
    }

    private List<String> sentSince() {
        synchronized (egret.sent) {
            return new ArrayList<>(egret.sent.subList(sentBefore, egret.sent.size()));
        }
    }

    /** what MainActivity logged of the listener's results */
    private static boolean logged(String message) {
        return ShadowLog.getLogsForTag("").stream().anyMatch(log -> log.msg.equals(message));
    }

    /** the hub user (the channel uid) the stand-in gives this MuMu account */
    private String hubUser(String mumuUid) {
        server.hubUsers.put(mumuUid, "H-" + mumuUid);
        return "H-" + mumuUid;
    }

    /** the plug-in's MuMu login (as SdkFunction.login asks it), answered by the MuMu login page for this MuMu uid */
    private void mumuLogin(String uid) {
        ChannelSdkManager.getPlugin().login(game);
        MuMuLoginInfo info = new MuMuLoginInfo();
        info.setCode(MuMuLoginInfo.MUMU_LOGIN_SUCCESS);
        info.setUid(uid);
        info.setGameUserToken("game-token-" + uid);
        info.setSource(MuMuLoginInfo.MUMU_LOGIN_SOURCE_SDK_UI);
        MuMuApiImpl.getInstance().getHandler().onLogin(info);
    }

    @Test
    public void listenerCodesTheGameIsTold() {
        for (int code : new int[]{1, 2, 998, 3, 4, 5}) {
            ChannelSdkManager.getInstance().onResult(code, "", null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sentSince().isEmpty());

        for (int code : new int[]{7, 10, 999}) {
            sentBefore = egret.sent.size();
            ChannelSdkManager.getInstance().onResult(code, "", null);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(String.valueOf(code), sentSince().contains("ResLoginOut:"));
        }
    }

    @Test
    public void acceptedLoginSendsResLogin() {
        String channelUid = hubUser("U100");
        mumuLogin("U100");
        Await.until("ResLogin", () -> sentSince().stream().anyMatch(m -> m.startsWith("ResLogin:" + channelUid + ":")));
    }

    @Test
    public void cancelledAccountLogsTheGameOut() {
        server.cancelled.put(hubUser("U142003"), true);
        mumuLogin("U142003");
        Await.until("ResLoginOut", () -> sentSince().contains("ResLoginOut:"));
        assertTrue(logged("sdk 账号已注销账号已注销"));
    }

    @Test
    public void cancellationUnder15DaysIsToldAndKeepsTheGameAsItIs() {
        server.loginRefused.put(hubUser("U142004"), 142004);
        mumuLogin("U142004");
        Await.until("the toast", () -> "未满15天登录，本次注销取消！".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(logged("sdk 未满15天登录，本次注销取消！登录被拒绝"));
        assertTrue(sentSince().isEmpty());
    }

    @Test
    public void badSignatureIsToastedAsAFailure() throws Exception {
        Configurationer.getInstance().getRootConfig().put("sign_key", "not-the-channel-key");
        try {
            mumuLogin("U155001");
            Await.until("the 155001 toast", () -> "签名错误".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            Configurationer.getInstance().getRootConfig().remove("sign_key");
        }
        assertTrue(logged("sdk 登录失败 签名错误"));
        assertTrue(sentSince().isEmpty());
    }

    @Test
    public void otherLoginErrorIsAFailureWithoutToast() {
        server.loginRefused.put(hubUser("U142005"), 142005);
        mumuLogin("U142005");
        Await.until("the failure", () -> logged("sdk 登录失败 登录被拒绝"));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(sentSince().isEmpty());
    }

    @Test
    public void orderRefusedForAnExpiredLoginIsAPayFailure() {
        String channelUid = hubUser("U200");
        mumuLogin("U200");
        Await.until("ResLogin", () -> sentSince().stream().anyMatch(m -> m.startsWith("ResLogin:" + channelUid + ":")));
        server.sessions.values().removeIf(channelUid::equals);

        String order = "{\"order\":\"G1\",\"product_id\":\"p6\",\"product_name\":\"60元宝\",\"amount\":\"6\",\"role_id\":\"R1\",\"server_id\":\"2\"}";
        int asked = server.requestsTo("/mumu/v2/game/create_order").size();
        egret.callFromGame("ReqPay", order);
        Await.until("the pay failure", () -> logged("sdk 支付失败"));
        assertEquals(asked + 1, server.requestsTo("/mumu/v2/game/create_order").size());

        // the pay lock is released: the next order goes to the server again
        egret.callFromGame("ReqPay", order);
        Await.until("the second order", () -> server.requestsTo("/mumu/v2/game/create_order").size() == asked + 2);
        assertFalse(sentSince().stream().anyMatch(m -> m.startsWith("ResPay")));
    }
}
