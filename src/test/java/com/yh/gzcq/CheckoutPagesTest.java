package com.yh.gzcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.hex.LaunchManager;
import com.obbedex.services.external.hex.PayChannel;
import com.obbedex.services.external.hex.PayResultFragment;
import com.obbedex.services.external.hex.RechargeFragmentFactory;
import com.obbedex.services.usercenter.coupon.CouponSelectFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.MatrixServer;
import standin.MessageRoutes;
import standin.MuMuServer;
import standin.PayRoutes;
import standin.StandInServer;

/**
 * Job 6: at the MuMu checkout, coupons (CouponSelectFragment: usable / unusable tabs, select, the total
 * updated), gift cards (the picker from RechargeFragmentFactory: select, gift_card/cal_usage, totals; cards that
 * cover the order pay it from their balances) and the pay result page (PayResultFragment).
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutPagesTest {
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    /** gives the logged-in account these coupons and gift cards only */
    private void wallet(List<JSONObject> coupons, List<JSONObject> giftCards) {
        MuMuServer.Account account = PayFlow.account(server);
        MessageRoutes.coupons.put(account.uid, new ArrayList<>(coupons));
        PayRoutes.giftCards.put(account.uid, new ArrayList<>(giftCards));
    }

    private static Fragment top(Activity screen) {
        return screen.getFragmentManager().findFragmentByTag("mumu_sdk_fragment");
    }

    @Test
    public void theBestCouponIsAppliedAndAnotherCanBeChosen() throws Exception {
        MainActivity game = PayFlow.loggedIn("13800000611");
        wallet(Arrays.asList(MessageRoutes.coupon("61101", "满30减5", 500, 3000),
                MessageRoutes.coupon("61102", "满50减10", 1000, 5000),
                MessageRoutes.coupon("61103", "满100减20", 2000, 10000)), new ArrayList<>());
        Activity checkout = PayFlow.checkout(game, "G611", 6000);
        Await.until("the best coupon is applied", () -> PayFlow.text(checkout, "mumu_sdk_total_price").equals("￥50.00"));

        LoginFlow.view(checkout, "mumu_sdk_pay_coupon_extra_Layout").performClick();
        Await.until("the coupon list shows", () -> top(checkout) instanceof CouponSelectFragment
                && PayFlow.shown(checkout, "mumu_sdk_uc_coupon_select_list"));
        ListView list = LoginFlow.view(checkout, "mumu_sdk_uc_coupon_select_list");
        list.getAdapter().getView(0, null, list).performClick(); // no coupon
        Await.until("the no-coupon row closes the list", () -> !(top(checkout) instanceof CouponSelectFragment));

        LoginFlow.view(checkout, "mumu_sdk_pay_coupon_extra_Layout").performClick();
        Await.until("the coupon list shows", () -> top(checkout) instanceof CouponSelectFragment
                && PayFlow.shown(checkout, "mumu_sdk_uc_coupon_select_list"));
        list = LoginFlow.view(checkout, "mumu_sdk_uc_coupon_select_list");
        assertEquals(3, list.getAdapter().getCount());
        ((RadioButton) LoginFlow.view(checkout, "mumu_sdk_coupon_can_dis_used")).setChecked(true);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, LoginFlow.view(checkout, "mumu_sdk_coupon_set_btn").getVisibility());
        ((RadioButton) LoginFlow.view(checkout, "mumu_sdk_coupon_can_used")).setChecked(true);

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0); // 满30减5
        ((Button) LoginFlow.view(checkout, "mumu_sdk_coupon_set_btn")).performClick();
        Await.until("the checkout shows the new total", () -> !(top(checkout) instanceof CouponSelectFragment)
                && PayFlow.text(checkout, "mumu_sdk_total_price").equals("￥55.00"));
        assertEquals("已减￥5", PayFlow.text(checkout, "mumu_sdk_pay_coupon_notify"));

        PayFlow.close(checkout);
        String retention = server.requestsTo("/mumuapi/api/v1/order/payment/retention").get(
                server.requestsTo("/mumuapi/api/v1/order/payment/retention").size() - 1);
        assertEquals(true, retention.contains("user_coupon_id=61101"));
    }

    @Test
    public void giftCardsCoverPartOfTheOrderAndThePickerRecomputesTheTotal() throws Exception {
        MainActivity game = PayFlow.loggedIn("13800000612");
        wallet(new ArrayList<>(), Arrays.asList(PayRoutes.giftCard("GC1", "礼品卡甲", 2000),
                PayRoutes.giftCard("GC2", "礼品卡乙", 1000)));
        Activity checkout = PayFlow.checkout(game, "G612", 6000);
        Await.until("the gift cards are applied", () -> PayFlow.text(checkout, "mumu_sdk_total_price").equals("￥30"));

        LoginFlow.view(checkout, "mumu_sdk_pay_gift_card_extra_layout").performClick();
        Await.until("the picker shows", () -> top(checkout) instanceof RechargeFragmentFactory
                && PayFlow.shown(checkout, "mumu_sdk_gift_card_total_view"));
        assertEquals("已选2张，抵扣￥30，还需支付￥30", PayFlow.text(checkout, "mumu_sdk_gift_card_total_view"));

        ListView list = LoginFlow.view(checkout, "mumu_sdk_gift_card_list_view");
        int usages = server.requestsTo("/mumuapi/api/v1/gift_card/cal_usage").size();
        list.getAdapter().getView(1, null, list).performClick(); // 礼品卡乙 off
        Await.until("the usage is recomputed", () -> PayFlow.text(checkout, "mumu_sdk_gift_card_total_view")
                .equals("已选1张，抵扣￥20，还需支付￥40"));
        assertEquals(usages + 1, server.requestsTo("/mumuapi/api/v1/gift_card/cal_usage").size());

        LoginFlow.view(checkout, "mumu_sdk_gift_card_confirm_btn").performClick();
        Await.until("the checkout shows the new total", () -> !(top(checkout) instanceof RechargeFragmentFactory)
                && PayFlow.text(checkout, "mumu_sdk_total_price").equals("￥40"));
        PayFlow.close(checkout);
    }

    @Test
    public void giftCardsThatCoverTheOrderPayItFromTheirBalances() throws Exception {
        MainActivity game = PayFlow.loggedIn("13800000614");
        List<Integer> codes = PayFlow.listen();
        wallet(new ArrayList<>(), Arrays.asList(PayRoutes.giftCard("GC3", "礼品卡丙", 5000),
                PayRoutes.giftCard("GC4", "礼品卡丁", 2000)));
        Activity checkout = PayFlow.checkout(game, "G614", 6000);
        Await.until("the gift cards cover it", () -> PayFlow.text(checkout, "mumu_sdk_total_price").equals("￥0"));

        LoginFlow.view(checkout, "mumu_sdk_input_button").performClick();
        Await.until("the pay reaches the channel SDK", () -> codes.contains(3));
        assertEquals("gift_card", MatrixServer.lastOrder().getString("pay_method"));
        List<JSONObject> cards = PayRoutes.giftCardsOf(PayFlow.account(server).uid);
        assertEquals(0, cards.get(0).getInt("balance_minor"));
        assertEquals(1000, cards.get(1).getInt("balance_minor"));
    }

    @Test
    public void aPaidCoinRechargeShowsTheResultPageAndFinishingItReportsSuccess() {
        MainActivity game = PayFlow.loggedIn("13800000613");
        int[] result = {-1};
        MuMuApiImpl.getInstance().getHandler().register((MuMuPayCallback) code -> result[0] = code);
        // the wallet's coin recharge opens the checkout with pay type 2
        LaunchManager.launchPay(game, "W613", "coin_60", "60金币", "6", "http://127.0.0.1/notify", null, "", "", 2);
        Activity checkout = Robolectric.buildActivity(LaunchActivity.class, PayFlow.awaitCheckoutIntent(game)).setup().get();
        Await.until("the checkout shows", () -> PayFlow.shown(checkout, "mumu_sdk_goods_info_container"));

        LoginFlow.view(checkout, "mumu_sdk_input_button").performClick(); // Alipay, the default method
        Await.until("the Alipay pay is started", () -> shadowOf(checkout).peekNextStartedActivityForResult() != null);
        Intent alipay = shadowOf(checkout).getNextStartedActivityForResult().intent;
        // the test's own call: the pay comes back paid (the Alipay stand-in itself answers unpaid)
        shadowOf(checkout).receiveResult(alipay, Activity.RESULT_OK, new Intent().putExtra("pay_result_code", 1)
                .putExtra("pay_result_msg", "").putExtra("pay_result_channel", PayChannel.ALIAPPPAY));
        Await.until("the result page shows", () -> top(checkout) instanceof PayResultFragment);
        assertTrue(PayFlow.shown(checkout, "mumu_sdk_psw_set_btn")); // no pay password yet: offered

        LoginFlow.view(checkout, "mumu_sdk_chage_pws_btn").performClick();
        Await.until("the recharge is reported", () -> result[0] != -1);
        assertEquals(0, result[0]);
        assertTrue(checkout.isFinishing());
    }
}
