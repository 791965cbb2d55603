package com.yh.gzcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.obbedex.services.external.hex.LoginFragment2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LoginRoutes;
import standin.MuMuServer;
import standin.StandInServer;

/** Job 2: password login (LoginFragment2) from the SMS screen's "other ways", and its forgot-password page. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {
    private MuMuServer.Account account;

    @Before
    public void startServer() throws Exception {
        StandInServer.start();
        account = LoginRoutes.server.newAccount();
        account.mobile = "139" + account.uid;
        account.password = "secret123";
    }

    static Activity openPasswordLogin() {
        Activity screen = LoginFlow.requestLogin(LoginFlow.startGame());
        LoginFlow.view(screen, "mumu_sdk_login_option").performClick();
        Await.until("the password page shows", () -> screen.getFragmentManager().findFragmentByTag("mumu_sdk_fragment") instanceof LoginFragment2);
        return screen;
    }

    @Test
    public void accountAndPasswordReachTheGame() {
        Activity screen = openPasswordLogin();
        LoginFlow.agree(screen);
        LoginFlow.field(screen, 1).setText(account.uid);
        LoginFlow.field(screen, 2).setText("secret123");
        LoginFlow.tapLogin(screen);
        LoginFlow.awaitSent("ResLogin:");
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        Activity screen = openPasswordLogin();
        LoginFlow.agree(screen);
        LoginFlow.field(screen, 1).setText(account.mobile);
        LoginFlow.field(screen, 2).setText("wrong");
        LoginFlow.tapLogin(screen);
        Await.until("the refusal shows", () -> LoginFlow.errorTip(screen).equals("账号或密码错误"));
    }

    @Test
    public void forgotPasswordOpensItsPage() {
        Activity screen = openPasswordLogin();
        LoginFlow.field(screen, 1).setText(account.mobile);
        LoginFlow.view(screen, "mumu_sdk_forget_psw").performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.obbedex.services.activity.H5LaunchActivity", page.getComponent().getClassName());
        assertTrue(page.getStringExtra("url"), page.getStringExtra("url").contains("#/sdk/password_reset?account=" + account.mobile));
    }
}
