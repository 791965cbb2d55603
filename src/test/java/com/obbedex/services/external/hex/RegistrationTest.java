package com.obbedex.services.external.hex;

import static com.obbedex.services.external.hex.LoginScreens.click;
import static com.obbedex.services.external.hex.LoginScreens.type;
import static com.obbedex.services.external.hex.LoginScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import com.yh.gzcq.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MuMuServer;
import standin.RegisterRoutes;
import standin.StandInServer;

/** Job 4: ID registration → bind phone (SMS code, or skip) → the user-ID page → one-key login. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private StandInServer server;
    private LoginScreens screens;
    private Activity launch;
    private int skips;

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        screens = new LoginScreens();
        launch = screens.login();
        skips = server.requestsTo("/mumuapi/api/v1/register/mobile_bind/skip").size();
    }

    /** from the SMS login page to the bind-phone page with a new account */
    private BindPhoneFragment2 register(String password) {
        return register(openRegister(), password);
    }

    private PasswordRegisterFragment openRegister() {
        SmsLoginFragment sms = LoginScreens.await(launch, SmsLoginFragment.class);
        click(view(sms, "mumu_sdk_login_option2"));
        return LoginScreens.await(launch, PasswordRegisterFragment.class);
    }

    private BindPhoneFragment2 register(PasswordRegisterFragment register, String password) {
        type(register.getView(), "mumu_sdk_edittext_layout_2", password);
        ((CheckBox) view(register, "mumu_sdk_protocol_check_box")).setChecked(true);
        click(view(register, "mumu_sdk_input_button"));
        return LoginScreens.await(launch, BindPhoneFragment2.class);
    }

    @Test
    public void registerBindPhoneAndLogIn() {
        BindPhoneFragment2 bind = register("abc12345");
        type(bind.getView(), "mumu_sdk_edittext_layout_1", "13900000001");
        click(view(bind, "mumu_sdk_input_sms_btn"));
        Await.until("the SMS code", () -> RegisterRoutes.codes.containsKey("13900000001"));
        type(bind.getView(), "mumu_sdk_edittext_layout_2", RegisterRoutes.codes.get("13900000001"));
        click(view(bind, "mumu_sdk_input_button"));

        UserIdFragment2 userId = LoginScreens.await(launch, UserIdFragment2.class);
        MuMuServer.Account account = server.mumu.byMobile("13900000001");
        assertEquals(account.uid, ((TextView) view(userId, "mumu_sdk_user_id")).getText().toString());
        click(view(userId, "mumu_sdk_copy_view"));
        ClipboardManager clipboard = (ClipboardManager) launch.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(account.uid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(view(userId, "mumu_sdk_input_button"));
        Await.until("the login result", () -> !screens.results.isEmpty());
        assertEquals(0, screens.results.get(0).getCode());
        assertEquals(101, screens.results.get(0).getSource());
        assertEquals("abc12345", account.password);
    }

    @Test
    public void skippingTheBindLogsInWithoutAPhone() {
        BindPhoneFragment2 bind = register("abc12345");
        click(view(bind, "mumu_sdk_login_option"));
        UserIdFragment2 userId = LoginScreens.await(launch, UserIdFragment2.class);
        String uid = ((TextView) view(userId, "mumu_sdk_user_id")).getText().toString();
        assertEquals("", server.mumu.accounts.get(uid).mobile);

        click(view(userId, "mumu_sdk_input_button"));
        Await.until("the login result", () -> !screens.results.isEmpty());
        assertEquals(0, screens.results.get(0).getCode());
        assertEquals(1, server.requestsTo("/mumuapi/api/v1/register/mobile_bind/skip").size() - skips);
    }

    @Test
    public void aShortPasswordCannotBeSentAndARefusedCodeShowsTheServersMessage() {
        PasswordRegisterFragment register = openRegister();
        type(register.getView(), "mumu_sdk_edittext_layout_2", "abc12");
        assertFalse(view(register, "mumu_sdk_input_button").isEnabled());

        BindPhoneFragment2 bind = register(register, "abc123");
        type(bind.getView(), "mumu_sdk_edittext_layout_1", "13900000002");
        type(bind.getView(), "mumu_sdk_edittext_layout_2", "000000");
        click(view(bind, "mumu_sdk_input_button"));
        TextView error = view(bind, "mumu_sdk_error_tip");
        Await.until("the refusal shows", () -> "验证码错误".contentEquals(error.getText()));
        assertTrue(screens.results.isEmpty());
    }
}
