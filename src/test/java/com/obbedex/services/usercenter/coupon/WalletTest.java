package com.obbedex.services.usercenter.coupon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbedex.services.R;
import com.obbedex.services.external.hex.BillFragment;
import com.obbedex.services.external.hex.CustomRechargeFragment;
import com.obbedex.services.external.hex.OrderInfo2;
import com.obbedex.services.external.hex.UserPagesStart;
import com.obbedex.services.usercenter.sdkcoinview.LoadMoreListView;
import com.yh.gzcq.Await;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.MessageRoutes;
import standin.WalletRoutes;

/** Job 7: the wallet (user centre actions "wallet" / "coupon"): coins and buying them, coupons and exchange codes, bills. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {

    static void idle(Activity page) {
        shadowOf(page.getMainLooper()).idle();
    }

    static Fragment shown(Activity page) {
        return page.getFragmentManager().findFragmentById(R.id.mumu_sdk_fragment_container);
    }

    /** what the wallet started: the pay flow (LaunchActivity type 2) with pay type 2 for the server's order */
    static Intent payStarted(UserPagesStart start, Activity page) {
        Intent[] pay = new Intent[1];
        Await.until("the pay flow", () -> {
            for (Intent next = shadowOf(page).getNextStartedActivity(); next != null; next = shadowOf(page).getNextStartedActivity()) {
                if (next.getIntExtra("launch_type", 0) == 2) {
                    pay[0] = next;
                    return true;
                }
            }
            return false;
        });
        assertEquals(2, pay[0].getIntExtra("pay_type", 0));
        return pay[0];
    }

    @Test
    public void showsTheBalanceAndBuysCoinsUnpaid() throws Exception {
        UserPagesStart start = new UserPagesStart();
        start.account.coins = 120;
        Activity page = start.open(3, "wallet");
        TextView balance = page.findViewById(R.id.mumu_sdk_coin_balance);
        GridView choices = page.findViewById(R.id.mumu_sdk_coin_choices);
        Await.until("the balance", () -> "120".equals(balance.getText().toString()) && choices.getChildCount() == 4);

        // a choice makes a recharge order and goes to pay it (pay type 2); the server keeps it unpaid
        ViewGroup first = (ViewGroup) choices.getChildAt(0);
        assertEquals("60木币", ((TextView) first.findViewById(R.id.mumu_sdk_coin_choice_coins)).getText().toString());
        first.performClick();
        Intent pay = payStarted(start, page);
        assertEquals("60木币", pay.getStringExtra("product_name"));
        assertEquals("6.0", pay.getStringExtra("price"));
        JSONObject order = WalletRoutes.rechargeOrders.get(pay.getStringExtra("app_order_id"));
        assertFalse(order.getBoolean("paid"));
        assertEquals(120, start.account.coins);

        // the last cell is the custom amount: an empty one is refused, 12 yuan gives 120 coins
        choices.getChildAt(3).performClick();
        idle(page);
        assertTrue(shown(page) instanceof CustomRechargeFragment);
        page.findViewById(R.id.mumu_sdk_custom_recharge_btn).performClick();
        idle(page);
        assertEquals("请输入充值金额", ShadowToast.getTextOfLatestToast());
        assertEquals(1, WalletRoutes.rechargeOrders.values().stream().filter(o -> o.optString("uid").equals(start.account.uid)).count());
        ((EditText) page.findViewById(R.id.mumu_sdk_custom_recharge_input)).setText("12");
        assertEquals("120木币", ((TextView) page.findViewById(R.id.mumu_sdk_custom_recharge_coins)).getText().toString());
        page.findViewById(R.id.mumu_sdk_custom_recharge_btn).performClick();
        pay = payStarted(start, page);
        assertEquals("12.0", pay.getStringExtra("price"));
        assertEquals(String.valueOf(WalletRoutes.CUSTOM_CHOICE_ID), pay.getStringExtra("product_id"));
    }

    @Test
    public void listsTheCouponsAndExchangesACode() throws Exception {
        UserPagesStart start = new UserPagesStart();
        WalletRoutes.exchangeCodes.put("CODE" + start.account.uid, MessageRoutes.coupon("77", "兑换得来的券", 800, 0));
        Activity page = start.open(3, "coupon");
        ViewGroup coupons = page.findViewById(R.id.mumu_sdk_uc_coupon_list);
        Await.until("the coupons", () -> coupons.getChildCount() == 1);
        assertEquals("满30减5", ((TextView) coupons.getChildAt(0).findViewById(R.id.mumu_sdk_uc_coupon_item_title)).getText().toString());

        EditText code = page.findViewById(R.id.mumu_sdk_uc_coupon_exchange_code);
        View exchange = page.findViewById(R.id.mumu_sdk_uc_coupon_exchange_btn);
        code.setText("NOSUCHCODE");
        exchange.performClick();
        Await.until("the refusal", () -> "兑换码无效或已使用".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, coupons.getChildCount());

        code.setText("CODE" + start.account.uid);
        exchange.performClick();
        Await.until("the new coupon", () -> coupons.getChildCount() == 2);
        assertEquals("兑换得来的券", ((TextView) coupons.getChildAt(0).findViewById(R.id.mumu_sdk_uc_coupon_item_title)).getText().toString());
        assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
    }

    static String name(ListView list, int position) {
        return ((OrderInfo2) list.getAdapter().getItem(position)).productName;
    }

    @Test
    public void billsShowBothTabsLoadMoreAndReload() throws Exception {
        UserPagesStart start = new UserPagesStart();
        for (int i = 1; i <= 12; i++) { // the test's own rows: more than one page of coin records, and three bills
            WalletRoutes.recordsOf(WalletRoutes.coinRecords, start.account.uid).add(WalletRoutes.coinRecord("C" + i, 10 * i, 1, 0, 10 * i + "木币"));
        }
        for (int i = 1; i <= 3; i++) {
            WalletRoutes.recordsOf(WalletRoutes.orders, start.account.uid).add(WalletRoutes.order("O" + i, "礼包" + i, 6 * i));
        }
        MessageRoutes.failing.put("wallet/coin/order/history", 5001);
        Activity page = start.open(3, "wallet");
        TextView bill = page.findViewById(R.id.mumu_sdk_title_bar_sub_title);
        Await.until("the wallet", () -> bill.getVisibility() == View.VISIBLE);
        bill.performClick();
        idle(page);
        assertTrue(shown(page) instanceof BillFragment);

        // the first load failed: reload
        View failed = page.findViewById(R.id.mumu_sdk_bill_load_fail_container);
        Await.until("the failure", () -> failed.getVisibility() == View.VISIBLE);
        page.findViewById(R.id.mumu_sdk_bill_reload_btn).performClick();
        LoadMoreListView list = page.findViewById(R.id.mumu_sdk_bill_list_view);
        Await.until("the coin records", () -> list.getAdapter() != null && list.getCount() == 10);
        assertEquals(View.GONE, failed.getVisibility());

        // scrolled to the end, the next page is fetched and added
        list.setSelection(list.getCount() - 1);
        idle(page);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Await.until("the next page", () -> list.getCount() == 12);
        assertTrue(start.server.requestsTo("/mumuapi/api/v1/wallet/coin/order/history").get(2).contains("current_page=1&page_size=10"));
        assertEquals(WalletRoutes.recordsOf(WalletRoutes.coinRecords, start.account.uid).get(11).getString("product_name"), name(list, 11));

        // the other tab shows the orders
        page.findViewById(R.id.mumu_sdk_bill_other_tab).performClick();
        assertEquals(3, list.getCount());
        assertEquals("礼包1", name(list, 0));

        // an empty list for the shown tab shows its no-bill text
        ((BillFragment) shown(page)).setItems(new ArrayList<>(), 1);
        TextView empty = page.findViewById(R.id.mumu_sdk_bill_empty_content);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(page.getString(R.string.mumu_sdk_sdk_bill_page_no_bill_normal_coin), empty.getText().toString());
    }
}
