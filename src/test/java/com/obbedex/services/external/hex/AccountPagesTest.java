package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yh.gzcq.Await;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.AccountRoutes;
import standin.RegisterRoutes;

/** Job 4: account and security's pages: phone bind and change, WeChat bind, login and pay password. */
@RunWith(RobolectricTestRunner.class)
public class AccountPagesTest {

    static View shown(Activity page, Class<? extends Fragment> expected) {
        Await.until(expected.getSimpleName() + " shows", () -> expected.isInstance(UserCenterTest.shown(page)));
        return UserCenterTest.shown(page).getView();
    }

    /** types into the input of an input page's n-th input row (mumu_sdk_edittext_layout_n) */
    static void type(View view, int row, String text) {
        EditText input = LoggedInGame.view(LoggedInGame.view(view, "mumu_sdk_edittext_layout_" + row), "mumu_sdk_input_edittext");
        input.setText(text);
    }

    /** taps the view (the toasts shown before are forgotten) */
    static void click(View view, String id) {
        ShadowToast.reset();
        LoggedInGame.view(view, id).performClick();
    }

    static void awaitToast(String text) {
        Await.until("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** once the WeChat page shows its QR code, the test's own call scans it (AccountRoutes.lastQrTicket reset before) */
    static void scanQr(Activity page) {
        View qr = shown(page, WechatQrcodeFragment.class);
        Await.until("the QR code shows", () -> AccountRoutes.lastQrTicket != null
                && ((android.widget.ImageView) LoggedInGame.view(qr, "mumu_sdk_wechat_qrcode_view")).getDrawable() != null);
        AccountRoutes.scanQr(AccountRoutes.lastQrTicket);
    }

    /** the SMS code the stand-in sent to this mobile, once sent */
    static String code(String mobile) {
        Await.until("a code is sent to " + mobile, () -> RegisterRoutes.codes.containsKey(mobile));
        return RegisterRoutes.codes.get(mobile);
    }

    @Test
    public void bindPhoneIdentifiesByPasswordThenBindsTheNewPhoneBySms() throws Exception {
        LoggedInGame start = new LoggedInGame("", "abc12345");
        Activity page = AccountSecurityTest.accountSecurity(start);
        UserCenterMenuTest.tap(page, "mumu_sdk_uc_message_list", "手机号码");
        View identify = shown(page, IdentifyFragment.class);
        type(identify, 2, "abc12345");
        click(identify, "mumu_sdk_input_button");

        View bind = shown(page, BindPhoneFragment.class);
        type(bind, 1, "13800007401");
        click(LoggedInGame.view(bind, "mumu_sdk_edittext_layout_2"), "mumu_sdk_input_sms_btn");
        type(bind, 2, code("13800007401"));
        click(bind, "mumu_sdk_input_button");

        awaitToast("绑定成功");
        assertEquals("13800007401", start.account.mobile);
        shown(page, AccountSecurityFragment.class);
        assertEquals("13800007401", AccountSecurityTest.state(page, 0));
        assertEquals("13800007401", UserSessionManager.getInstance().getValidLogin().getMobile());
        assertTrue(UserSessionManager.getInstance().getValidLogin().isBindMobile());
    }

    @Test
    public void changePhoneIdentifiesBySmsToTheOldPhoneThenChangesIt() throws Exception {
        LoggedInGame start = new LoggedInGame("13800007402", "abc12345");
        Activity page = AccountSecurityTest.accountSecurity(start);
        UserCenterMenuTest.tap(page, "mumu_sdk_uc_message_list", "手机号码");
        click(shown(page, ChangeMobileFragment.class), "mumu_sdk_input_button");

        View identify = shown(page, IdentifyFragment.class);
        type(identify, 2, "000000");
        click(identify, "mumu_sdk_input_button");
        awaitToast("验证码错误");
        click(LoggedInGame.view(identify, "mumu_sdk_edittext_layout_2"), "mumu_sdk_input_sms_btn");
        type(identify, 2, code("13800007402"));
        click(identify, "mumu_sdk_input_button");

        View bind = shown(page, BindPhoneFragment.class);
        type(bind, 1, "13800007403");
        click(LoggedInGame.view(bind, "mumu_sdk_edittext_layout_2"), "mumu_sdk_input_sms_btn");
        type(bind, 2, code("13800007403"));
        click(bind, "mumu_sdk_input_button");

        awaitToast("绑定成功");
        assertEquals("13800007403", start.account.mobile);
        shown(page, AccountSecurityFragment.class);
        assertEquals("13800007403", AccountSecurityTest.state(page, 0));
        assertEquals("13800007403", UserSessionManager.getInstance().getValidLogin().getMobile());
    }

    @Test
    public void weChatBindIdentifiesThenBindsOnceTheQrIsScanned() throws Exception {
        LoggedInGame start = new LoggedInGame("13800007404", "abc12345");
        Activity page = AccountSecurityTest.accountSecurity(start);
        UserCenterMenuTest.tap(page, "mumu_sdk_uc_message_list", "微信账号");
        View identify = shown(page, IdentifyFragment.class);
        click(LoggedInGame.view(identify, "mumu_sdk_edittext_layout_2"), "mumu_sdk_input_sms_btn");
        type(identify, 2, code("13800007404"));
        AccountRoutes.lastQrTicket = null;
        click(identify, "mumu_sdk_input_button");

        assertFalse(start.account.wechat);
        scanQr(page);

        shown(page, AccountSecurityFragment.class);
        assertTrue(start.account.wechat);
        assertEquals("已绑定", AccountSecurityTest.state(page, 1));
        assertTrue(UserSessionManager.getInstance().getValidLogin().isBindWechat());
    }

    @Test
    public void loginPasswordBySmsCodeSetsTheNewOneOnSetPasswordFragment() throws Exception {
        LoggedInGame start = new LoggedInGame("13800007405", "");
        Activity page = AccountSecurityTest.accountSecurity(start);
        assertEquals("未设置", AccountSecurityTest.state(page, 2));
        UserCenterMenuTest.tap(page, "mumu_sdk_uc_message_list", "登录密码");
        View set = shown(page, SetPasswordFragment.class);
        click(LoggedInGame.view(set, "mumu_sdk_edittext_layout_2"), "mumu_sdk_input_sms_btn");
        type(set, 2, code("13800007405"));
        type(set, 3, "new12345");
        click(set, "mumu_sdk_input_button");

        awaitToast("密码设置成功");
        assertEquals("new12345", start.account.password);
        shown(page, AccountSecurityFragment.class);
        assertEquals("更改", AccountSecurityTest.state(page, 2));
        assertTrue(UserSessionManager.getInstance().getValidLogin().isSetPsw());
    }

    @Test
    public void loginPasswordByTheOldOneOnPasswordChangeFragmentChecksTheTwoInputs() throws Exception {
        LoggedInGame start = new LoggedInGame("", "abc12345");
        Activity page = AccountSecurityTest.accountSecurity(start);
        UserCenterMenuTest.tap(page, "mumu_sdk_uc_message_list", "登录密码");
        View identify = shown(page, IdentifyFragment.class);
        type(identify, 2, "wrong123");
        click(identify, "mumu_sdk_input_button");
        awaitToast("密码错误");
        type(identify, 2, "abc12345");
        click(identify, "mumu_sdk_input_button");

        View change = shown(page, PasswordChangeFragment.class);
        type(change, 1, "new12345");
        type(change, 2, "new12346");
        click(change, "mumu_sdk_input_button");
        awaitToast("两次输入的密码不一致");
        assertEquals("abc12345", start.account.password);
        type(change, 2, "new12345");
        click(change, "mumu_sdk_input_button");

        awaitToast("密码修改成功");
        assertEquals("new12345", start.account.password);
        shown(page, AccountSecurityFragment.class);
    }

    @Test
    public void changePasswordByTheOldOneOrBySmsOnTheUserCentrePages() throws Exception {
        LoggedInGame start = new LoggedInGame("13800007406", "abc12345");
        Activity page = start.open(3, "change_psw");
        View change = shown(page, ChangePasswordFragment.class);
        click(change, "mumu_sdk_modify_password_button");
        awaitToast("请输入原密码");
        ((EditText) LoggedInGame.view(change, "mumu_sdk_uc_modify_pw_old")).setText("wrong123");
        ((EditText) LoggedInGame.view(change, "mumu_sdk_uc_modify_pw_new")).setText("new12345");
        click(change, "mumu_sdk_modify_password_button");
        awaitToast("原密码错误");
        ((EditText) LoggedInGame.view(change, "mumu_sdk_uc_modify_pw_old")).setText("abc12345");
        click(change, "mumu_sdk_modify_password_button");
        awaitToast("密码修改成功");
        assertEquals("new12345", start.account.password);

        page = start.open(3, "change_psw");
        click(shown(page, ChangePasswordFragment.class), "mumu_sdk_footer_next");
        View bySms = shown(page, ModifyPasswordFragment.class);
        assertEquals("验证码将发送到 13800007406", ((TextView) LoggedInGame.view(bySms, "mumu_sdk_uc_verify_phone_tips")).getText().toString());
        click(bySms, "mumu_sdk_uc_modify_pw_captcha_bt");
        ((EditText) LoggedInGame.view(bySms, "mumu_sdk_uc_modify_pw_captcha")).setText(code("13800007406"));
        ((EditText) LoggedInGame.view(bySms, "mumu_sdk_uc_modify_pw_new")).setText("sms12345");
        click(bySms, "mumu_sdk_modify_password_button");
        awaitToast("密码修改成功");
        assertEquals("sms12345", start.account.password);

        // the change's answer arrives after the page was made anew (a configuration change)
        page = start.open(3, "change_psw");
        click(shown(page, ChangePasswordFragment.class), "mumu_sdk_footer_next");
        bySms = shown(page, ModifyPasswordFragment.class);
        RegisterRoutes.codes.remove("13800007406");
        click(bySms, "mumu_sdk_uc_modify_pw_captcha_bt");
        ((EditText) LoggedInGame.view(bySms, "mumu_sdk_uc_modify_pw_captcha")).setText(code("13800007406"));
        ((EditText) LoggedInGame.view(bySms, "mumu_sdk_uc_modify_pw_new")).setText("back1234");
        click(bySms, "mumu_sdk_modify_password_button");
        page.recreate();
        Await.until("the change", () -> "back1234".equals(start.account.password));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aFirstPasswordOnPasswordSettingFragment() throws Exception {
        LoggedInGame start = new LoggedInGame("13800007407", "");
        Activity page = start.open(3, "set_psw");
        View set = shown(page, PasswordSettingFragment.class);
        click(set, "mumu_sdk_uc_password_setting_button");
        awaitToast("请输入密码");
        ((EditText) LoggedInGame.view(set, "mumu_sdk_uc_password_setting")).setText("abc");
        click(set, "mumu_sdk_uc_password_setting_button");
        awaitToast("密码需为6-32位");
        ((EditText) LoggedInGame.view(set, "mumu_sdk_uc_password_setting")).setText("first123");
        click(set, "mumu_sdk_uc_password_setting_button");
        awaitToast("密码设置成功");
        assertEquals("first123", start.account.password);
        assertTrue(UserSessionManager.getInstance().getValidLogin().isSetPsw());
    }

    @Test
    public void payPasswordChangeChecksTheOldOneThenSetsTheNew() throws Exception {
        LoggedInGame start = new LoggedInGame("13800007408", "abc12345");
        start.account.payPassword = "123456";
        Activity page = AccountSecurityTest.accountSecurity(start);
        UserCenterMenuTest.tap(page, "mumu_sdk_uc_message_list", "支付密码");
        View old = shown(page, OldPayPasswordFragment.class);
        type(old, 2, "654321");
        click(old, "mumu_sdk_input_button");
        Await.until("the chances left show", () -> ((TextView) LoggedInGame.view(old, "mumu_sdk_warn_view")).getText().toString().startsWith("你还有"));
        type(old, 2, "123456");
        click(old, "mumu_sdk_input_button");

        View change = shown(page, PasswordChangeFragment.class);
        assertFalse(LoggedInGame.view(change, "mumu_sdk_input_button").isEnabled());
        type(change, 1, "112233");
        type(change, 2, "112233");
        click(change, "mumu_sdk_input_button");
        awaitToast("密码修改成功");
        assertEquals("112233", start.account.payPassword);
        shown(page, AccountSecurityFragment.class);
    }

    @Test
    public void aWeChatOnlyAccountSetsAFirstPayPasswordOnceItsWeChatCheckIsScanned() throws Exception {
        LoggedInGame start = new LoggedInGame("", "");
        start.account.wechat = true;
        Activity page = AccountSecurityTest.accountSecurity(start);
        assertEquals("未设置", AccountSecurityTest.state(page, 3));
        AccountRoutes.lastQrTicket = null;
        UserCenterMenuTest.tap(page, "mumu_sdk_uc_message_list", "支付密码");

        scanQr(page);

        View change = shown(page, PasswordChangeFragment.class);
        type(change, 1, "112233");
        type(change, 2, "112233");
        click(change, "mumu_sdk_input_button");
        awaitToast("支付密码设置成功");
        assertEquals("112233", start.account.payPassword);
        shown(page, AccountSecurityFragment.class);
        assertEquals("更改", AccountSecurityTest.state(page, 3));
    }
}
