package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.view.FloatingBallManager;
import com.yh.gzcq.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.MuMuServer;

/** Job 3: settings (from the user centre's menu): switch account, account and security, feedback, log out. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterMenuTest {

    /** the user centre, then its menu icon: the settings page */
    static Activity settings(LoggedInGame start) {
        Activity page = start.open(3, "user_center");
        LoggedInGame.view(page, "mumu_sdk_menu_icon").performClick();
        assertEquals(UserCenterMenuFragment.class, UserCenterTest.shown(page).getClass());
        return page;
    }

    /** taps the item of a settings / account list with that title */
    static void tap(Activity page, String listId, String title) {
        AdapterView<?> list = LoggedInGame.view(page, listId);
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (title.equals(page.getString((int) adapter.getItemId(i)))) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no item " + title);
    }

    static Intent nextStarted(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void logOutAsksThenLogsOutTellsTheGameAndShowsTheLoginScreen() throws Exception {
        LoggedInGame start = new LoggedInGame("13800007201", "");
        Activity page = settings(start);
        tap(page, "mumu_sdk_uc_message_list", "退出登录");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("确定退出登录吗？", ((TextView) LoggedInGame.view(dialog.getWindow().getDecorView(), "mumu_sdk_tip_content")).getText().toString());
        LoggedInGame.view(dialog.getWindow().getDecorView(), "mumu_sdk_tip_button_1").performClick();

        LoggedInGame.awaitSent("ResLoginOut");
        Await.until("login/log_out is called", () -> !start.server.requestsTo("/mumuapi/api/v1/login/log_out").isEmpty());
        Intent login = nextStarted(page);
        assertEquals(LaunchActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(1, login.getIntExtra("launch_type", 0));
        assertTrue(UserSessionManager.getInstance().getValidLogin() == null || !UserSessionManager.getInstance().getValidLogin().isLogin());
        assertFalse(FloatingBallManager.getInstance().getFloatingWindow().getBallView().isAttachedToWindow());
    }

    @Test
    public void switchAccountLogsTheOtherAccountInAndTheGameGetsTheNewLogin() throws Exception {
        LoggedInGame start = new LoggedInGame("13800007202", "");
        MuMuServer.Account other = start.newAccount("13800007203", "");
        start.keepLogin(other);
        start.keepLogin(start.account);
        String first = LoggedInGame.lastSent();
        Activity page = settings(start);
        tap(page, "mumu_sdk_uc_message_list", "切换账号");
        assertEquals(SwitchAccountFragment.class, UserCenterTest.shown(page).getClass());

        AdapterView<?> accounts = LoggedInGame.view(page, "mumu_sdk_uc_message_list");
        int position = -1;
        for (int i = 0; i < accounts.getAdapter().getCount(); i++) {
            if (((com.obbedex.services.data.bean.LoginInfo) accounts.getAdapter().getItem(i)).getUid() == Integer.parseInt(other.uid)) {
                position = i;
            }
        }
        accounts.performItemClick(null, position, 0);
        Await.until("the game gets the new login", () -> LoggedInGame.lastSent().startsWith("ResLogin:") && !LoggedInGame.lastSent().equals(first));
        assertEquals(Integer.parseInt(other.uid), UserSessionManager.getInstance().getValidLogin().getUid());
    }

    @Test
    public void addAccountLogsOutAndShowsTheLoginScreen() throws Exception {
        LoggedInGame start = new LoggedInGame("13800007204", "");
        Activity page = settings(start);
        tap(page, "mumu_sdk_uc_message_list", "切换账号");
        assertEquals(SwitchAccountFragment.class, UserCenterTest.shown(page).getClass());
        LoggedInGame.view(page, "mumu_sdk_add_account_btn").performClick();
        LoggedInGame.awaitSent("ResLoginOut");
        Intent login = shadowOf(start.game).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(1, login.getIntExtra("launch_type", 0));
    }

    @Test
    public void accountAndSecurityAndFeedbackOpenTheirPages() throws Exception {
        LoggedInGame start = new LoggedInGame("13800007205", "");
        Activity page = settings(start);
        tap(page, "mumu_sdk_uc_message_list", "账号与安全");
        assertEquals(AccountSecurityFragment.class, UserCenterTest.shown(page).getClass());
        page.getFragmentManager().popBackStackImmediate();

        tap(page, "mumu_sdk_uc_message_list", "意见反馈");
        Intent service = nextStarted(page);
        assertEquals(Intent.ACTION_VIEW, service.getAction());
        assertTrue(service.getData().toString(), service.getData().getScheme().startsWith("http"));
    }
}
