package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.services.usercenter.coupon.WalletFragment;
import com.yh.gzcq.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/** Job 2: the user centre (launch type 3 user_center): ID, VIP, growth, phone and counts from user/info; each grid item opens its page, the VIP entry its web page. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {

    static Fragment shown(Activity page) {
        page.getFragmentManager().executePendingTransactions();
        return page.getFragmentManager().findFragmentById(ResourceHelper.getResId("id", "mumu_sdk_fragment_container"));
    }

    static String text(Activity page, String id) {
        return ((TextView) LoggedInGame.view(page, id)).getText().toString();
    }

    @Test
    public void showsTheUserInfoAndEachGridItemOpensItsPage() throws Exception {
        LoggedInGame start = new LoggedInGame("13800007101", "");
        Activity page = start.open(3, "user_center");
        Await.until("user/info is shown", () -> text(page, "mumu_sdk_uc_phone").startsWith("13800007101"));
        assertEquals("ID：" + start.account.uid, text(page, "mumu_sdk_uc_nickname"));
        assertEquals("13800007101 2099-12-31", text(page, "mumu_sdk_uc_phone"));
        assertEquals("VIP1", text(page, "mumu_sdk_uc_level"));
        assertEquals("成长值 120，距下一级 380", text(page, "mumu_sdk_uc_growth_text"));
        assertEquals(24, ((ProgressBar) LoggedInGame.view(page, "mumu_sdk_uc_growth_bar")).getProgress());

        GridView grid = LoggedInGame.view(page, "mumu_sdk_uc_grid");
        // the user's two unread messages and one gift still to use, as user/info counts them
        assertEquals(View.VISIBLE, LoggedInGame.view(grid.getAdapter().getView(0, null, grid), "mumu_sdk_uc_item_unread").getVisibility());
        assertEquals("1", ((TextView) LoggedInGame.view(grid.getAdapter().getView(1, null, grid), "mumu_sdk_uc_item_count")).getText().toString());
        Class<?>[] pages = {MessageCenterFragment.class, GiftFragment.class, WalletFragment.class,
                WalletFragment.class, FeedbackFragment.class, ChangeMobileFragment.class};
        assertEquals(pages.length, grid.getAdapter().getCount());
        for (int i = 0; i < pages.length; i++) {
            grid.performItemClick(null, i, 0);
            assertEquals(pages[i], shown(page).getClass());
            page.getFragmentManager().popBackStackImmediate();
            assertEquals(UserCenterFragment.class, shown(page).getClass());
        }

        // the VIP entry opens the VIP page in the web page activity
        LoggedInGame.view(page, "mumu_sdk_uc_vip_entry").performClick();
        Intent vip = shadowOf(page).getNextStartedActivityForResult().intent;
        Activity web = Robolectric.buildActivity(MultiLaunchActivity.class, vip).setup().get();
        String loaded = shadowOf((WebView) LoggedInGame.view(web, "mumu_sdk_activity_full_web")).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith("http://127.0.0.1:" + StandInServer.PORT + "/web/#/sdk/vip?uid=" + start.account.uid + "&"));
    }
}
