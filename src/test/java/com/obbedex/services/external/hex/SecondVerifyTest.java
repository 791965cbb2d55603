package com.obbedex.services.external.hex;

import static com.obbedex.services.external.hex.LoginScreens.click;
import static com.obbedex.services.external.hex.LoginScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;

import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.store.login.LoginProvider;
import com.yh.gzcq.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.MuMuServer;
import standin.RegisterRoutes;
import standin.StandInServer;

/** Job 8: a call answered 3001 opens the verify page; what the page hands back goes to the waiting call. */
@RunWith(RobolectricTestRunner.class)
public class SecondVerifyTest {
    private LoginScreens screens;
    private Activity verify;
    private WebView webView;

    @Before
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        ShareLoginTest.installStore();
        MuMuServer.Account account = server.mumu.newAccount();
        screens = new LoginScreens();
        SdkPrefs.enableShareLogin();
        LoginProvider.share(Integer.parseInt(account.uid), "", new DesCipher().encrypt(RegisterRoutes.issuePaToken(account)));
        RegisterRoutes.verifyNext.add("login/by_pa_token");
        Activity launch = screens.login();
        ListView list = view(LoginScreens.await(launch, ShareLoginFragment.class), "mumu_sdk_share_login_list");
        Await.until("the shared account", () -> list.getAdapter().getCount() > 0);
        click(list.getAdapter().getView(0, null, list));

        verify = LoginScreens.next(launch);
        assertTrue(verify instanceof MultiLaunchActivity);
        webView = view(LoginScreens.await(verify, VerifyWebFragment.class), "mumu_sdk_webverify_webview");
    }

    @After
    public void clear() {
        LoginProvider.rows.clear();
        RegisterRoutes.verifyNext.clear();
    }

    @Test
    public void thePagesResultGoesBackToTheLogin() throws Exception {
        String url = shadowOf(webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("http://127.0.0.1:" + StandInServer.PORT + "/web/verify"));
        String passed = RegisterRoutes.verified.get(Uri.parse(url).getQueryParameter("ticket")).toString();

        // the page's bridge call onVerify(data), as bridge.js sends it
        String call = new org.json.JSONObject().put("method", "onVerify").put("arg1", passed).toString();
        shadowOf(webView).getWebChromeClient().onJsAlert(webView, url, call, new JsResult(result -> { }));
        Await.until("the login result", () -> !screens.results.isEmpty());
        assertEquals(0, screens.results.get(0).getCode());
        assertEquals(101, screens.results.get(0).getSource());
        assertTrue(verify.isFinishing());
    }

    @Test
    public void closingThePageFailsTheWaitingCall() {
        click(view(verify.getWindow().getDecorView(), "mumu_sdk_h5_close"));
        Await.until("the failure tip", () -> ShadowDialog.getLatestDialog() instanceof PrivacyTipDialog);
        assertEquals("确定取消验证吗？", ((android.widget.TextView) view(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "mumu_sdk_tip_subtitle")).getText().toString());
        assertTrue(screens.results.isEmpty());
    }
}
