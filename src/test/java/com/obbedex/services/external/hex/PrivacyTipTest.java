package com.obbedex.services.external.hex;

import static com.obbedex.services.external.hex.LoginScreens.click;
import static com.obbedex.services.external.hex.LoginScreens.type;
import static com.obbedex.services.external.hex.LoginScreens.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/** Job 7: the privacy tip of the login screens (here the ID registration page): unticked box → the tip. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyTipTest {
    private StandInServer server;
    private PasswordRegisterFragment register;
    private Activity launch;
    private int registrations;

    private int registrationsMade() {
        return server.requestsTo("/mumuapi/api/v1/register/quick/with_psw").size() - registrations;
    }

    @Before
    public void start() throws Exception {
        server = StandInServer.start();
        launch = new LoginScreens().login();
        click(view(LoginScreens.await(launch, SmsLoginFragment.class), "mumu_sdk_login_option2"));
        register = LoginScreens.await(launch, PasswordRegisterFragment.class);
        type(register.getView(), "mumu_sdk_edittext_layout_2", "abc12345");
        registrations = server.requestsTo("/mumuapi/api/v1/register/quick/with_psw").size();
        click(view(register, "mumu_sdk_input_button"));
    }

    private PrivacyTipDialog tip() {
        assertTrue(ShadowDialog.getLatestDialog() instanceof PrivacyTipDialog);
        return (PrivacyTipDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void confirmTicksTheBoxAndGoesOn() {
        PrivacyTipDialog tip = tip();
        assertEquals("请阅读并同意", ((TextView) view(tip.getWindow().getDecorView(), "mumu_sdk_tip_subtitle")).getText().toString());
        assertEquals(0, registrationsMade());

        click(view(tip.getWindow().getDecorView(), "mumu_sdk_tip_button_1"));
        assertFalse(tip.isShowing());
        assertTrue(((CheckBox) view(register, "mumu_sdk_protocol_check_box")).isChecked());
        LoginScreens.await(launch, BindPhoneFragment2.class);
        assertEquals(1, registrationsMade());
    }

    @Test
    public void closingTheTipLeavesTheBoxUnticked() {
        PrivacyTipDialog tip = tip();
        click(view(tip.getWindow().getDecorView(), "mumu_sdk_tip_close_btn"));
        assertFalse(tip.isShowing());
        assertFalse(((CheckBox) view(register, "mumu_sdk_protocol_check_box")).isChecked());
        assertEquals(0, registrationsMade());
    }
}
