package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;

import com.yh.gzcq.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 4: account and security (from settings): the account's states, WeChat unbind. */
@RunWith(RobolectricTestRunner.class)
public class AccountSecurityTest {

    /** settings → account and security, once the user centre has read user/info */
    static Activity accountSecurity(LoggedInGame start) {
        Activity page = UserCenterMenuTest.settings(start);
        Await.until("user/info is kept", () -> UserSessionManager.getInstance().getSubAccountByUid(UserSessionManager.getInstance().getUid()) != null);
        UserCenterMenuTest.tap(page, "mumu_sdk_uc_message_list", "账号与安全");
        assertEquals(AccountSecurityFragment.class, UserCenterTest.shown(page).getClass());
        return page;
    }

    static String state(Activity page, int position) {
        ListView list = LoggedInGame.view(page, "mumu_sdk_uc_message_list");
        return ((TextView) LoggedInGame.view(list.getAdapter().getView(position, null, list), "mumu_sdk_menu_tip")).getText().toString();
    }

    @Test
    public void weChatUnbindAsksThenShowsTheServersAnswerAndKeepsItInTheLogin() throws Exception {
        LoggedInGame start = new LoggedInGame("13800007301", "abc12345");
        start.account.wechat = true;
        Activity page = accountSecurity(start);
        assertEquals("13800007301", state(page, 0));
        assertEquals("已绑定", state(page, 1));
        assertEquals("更改", state(page, 2));
        assertEquals("未设置", state(page, 3));

        UserCenterMenuTest.tap(page, "mumu_sdk_uc_message_list", "微信账号");
        page.getFragmentManager().executePendingTransactions();
        DialogFragment confirm = (DialogFragment) page.getFragmentManager().findFragmentByTag(SdkAlertDialog.class.getSimpleName());
        LoggedInGame.view(confirm.getView(), "mumu_sdk_input_button_2").performClick();
        Await.until("the answer shows", () -> "解绑成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(start.account.wechat);
        assertEquals("未绑定", state(page, 1));
        assertFalse(UserSessionManager.getInstance().getValidLogin().isBindWechat());
    }

    @Test
    public void anUnbindTheServerRefusesShowsItsMessage() throws Exception {
        LoggedInGame start = new LoggedInGame("13800007302", "abc12345");
        start.account.wechat = true;
        Activity page = accountSecurity(start);
        start.account.wechat = false; // unbound elsewhere meanwhile
        UserCenterMenuTest.tap(page, "mumu_sdk_uc_message_list", "微信账号");
        page.getFragmentManager().executePendingTransactions();
        DialogFragment confirm = (DialogFragment) page.getFragmentManager().findFragmentByTag(SdkAlertDialog.class.getSimpleName());
        LoggedInGame.view(confirm.getView(), "mumu_sdk_input_button_2").performClick();
        Await.until("the refusal shows", () -> "未绑定微信".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已绑定", state(page, 1));
    }
}
