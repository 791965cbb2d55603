package com.yh.gzcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.obbedex.services.external.hex.BindPhoneFragment2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.LoginRoutes;
import standin.MuMuServer;
import standin.StandInServer;

/** Job 3: WeChat QR login: the QR from the server, polled every 5 s until the stand-in marks it scanned. */
@RunWith(RobolectricTestRunner.class)
public class WechatLoginTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    /** the WeChat tab of the password page, showing the QR of a new ticket; returns the ticket */
    private String showQr(Activity screen) {
        LoginRoutes.lastQrTicket = null;
        LoginFlow.agree(screen);
        LoginFlow.view(screen, "mumu_sdk_title_second").performClick();
        Await.until("the QR shows", () -> LoginRoutes.lastQrTicket != null
                && ((ImageView) LoginFlow.view(screen, "mumu_sdk_wechat_qrcode_view")).getDrawable() != null);
        return LoginRoutes.lastQrTicket;
    }

    private int polls() {
        return server.requestsTo("/mumuapi/api/v1/login/with_weixin?").size();
    }

    @Test
    public void aScannedQrLogsInAfterWaiting() {
        Activity screen = PasswordLoginTest.openPasswordLogin();
        String ticket = showQr(screen);
        int polls = polls();
        Await.until("the first poll answers waiting", () -> polls() == polls + 1);

        MuMuServer.Account account = LoginRoutes.server.newAccount();
        LoginRoutes.scanQr(ticket, account);
        LoginFlow.awaitSent("ResLogin:");
        assertEquals(polls + 2, polls());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anExpiredQrOffersARefresh() {
        Activity screen = PasswordLoginTest.openPasswordLogin();
        LoginRoutes.expireQr(showQr(screen));
        Await.until("the refresh shows", () -> LoginFlow.view(screen, "mumu_sdk_wechat_refresh_view").isShown());
        assertEquals("二维码已过期，请刷新", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aWechatUserWithNoAccountBindsAPhone() {
        Activity screen = PasswordLoginTest.openPasswordLogin();
        LoginRoutes.scanQr(showQr(screen), null);
        Await.until("the bind-phone page shows", () -> screen.getFragmentManager()
                .findFragmentByTag("mumu_sdk_fragment") instanceof BindPhoneFragment2);
        assertNotNull(screen.getFragmentManager().findFragmentByTag("mumu_sdk_fragment").getArguments().getString("ticket"));
    }
}
