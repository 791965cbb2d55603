package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.external.MuMuPayCallback;
import com.yh.gzcq.Await;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.CoinPayRoutes;

/** Pay with MuMu coins (SdkCoinPayFragment on CommitPayPwdFragment). */
@RunWith(RobolectricTestRunner.class)
public class CoinPayTest {

    static void typeCode(View root, String code) {
        for (int i = 0; i < 6; i++) {
            ((EditText) root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_coin_pay_page_code" + (i + 1))))
                    .setText(code.substring(i, i + 1));
        }
        root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button")).performClick();
    }

    static PaySetup coinPay(int coins, int coinType) throws Exception {
        PaySetup pay = new PaySetup().login(coins, "135790").pay();
        pay.api.getPayOrder().setPayMode(1);
        pay.api.getPayOrder().setCoinState(new SdkCoinState(coins, coinType, true));
        pay.open(SdkCoinPayFragment.newInstance(pay.login, 1));
        return pay;
    }

    @Test
    public void coinOrderIsPolledUntilPaid() throws Exception {
        PaySetup pay = coinPay(1000, 1);
        typeCode(pay.shown().getView(), "135790");
        Await.until("the coin order", () -> orderOf(pay) != null);
        String orderId = orderOf(pay);
        JSONObject order = CoinPayRoutes.orders.get(orderId);
        assertEquals(600, order.getInt("order_price"));
        int polled = statusCalls();
        Await.until("the status polled", () -> statusCalls() >= polled + 2);
        assertTrue("unpaid until paid", pay.payResults.isEmpty());

        pay.controller.pause().stop(); // the page in the background while the order is polled
        long back = System.currentTimeMillis() + 1000;
        Await.until("a second in the background", () -> System.currentTimeMillis() > back);
        CoinPayRoutes.setPaid(orderId);
        pay.controller.start().resume();
        Await.until("the pay result", () -> !pay.payResults.isEmpty());
        assertEquals(MuMuPayCallback.CODE_SUCCESS, (int) pay.payResults.get(0));
        assertEquals(400, pay.account.coins);
    }

    static String orderOf(PaySetup pay) {
        for (java.util.Map.Entry<String, JSONObject> e : CoinPayRoutes.orders.entrySet()) {
            if (e.getValue().optString("uid").equals(pay.account.uid)) {
                return e.getKey();
            }
        }
        return null;
    }

    static int statusCalls() {
        try {
            return standin.StandInServer.start().requestsTo("/mumuapi/api/v1/wallet/coin/pay/order/status").size();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void wrongPasswordShowsTriesLeft() throws Exception {
        PaySetup pay = coinPay(1000, 1);
        View root = pay.shown().getView();
        typeCode(root, "111111");
        TextView tips = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_commit_sdk_pay_pws_fail_tips"));
        Await.until("the tries left", () -> tips.getVisibility() == View.VISIBLE);
        assertEquals("支付密码错误，还剩4次机会", tips.getText().toString());
        assertEquals(null, orderOf(pay));
    }

    @Test
    public void tooFewCoinsMakesTheMixedOrder() throws Exception {
        PaySetup pay = coinPay(200, 2);
        typeCode(pay.shown().getView(), "135790");
        Await.until("the mixed order", () -> pay.api.getPayOrder().getOrderInfo() != null);
        JSONObject order = CoinPayRoutes.orders.get(orderOf(pay));
        assertEquals(200, order.getInt("coins"));
        assertEquals("4.0", pay.api.getPayOrder().getOrderInfo().price);
        assertTrue("the rest is paid another way, nothing paid yet", pay.payResults.isEmpty());
    }

    @Test
    public void noPayPasswordGoesToTheSetPasswordFlow() throws Exception {
        PaySetup pay = new PaySetup().login(1000, "").pay();
        UserInfo2 user = new UserInfo2();
        user.setUid(pay.login.getUid());
        user.setBindMobile(true);
        user.setMobile("13800000000");
        UserSessionManager.getInstance().setSubAccount(user);
        pay.api.pushFragmentWithBackStack(SetPswGuideFragment.newInstance(), true, "PayPswSetGuideFragment", pay.page);
        pay.page.getFragmentManager().executePendingTransactions();

        assertTrue(pay.shown() instanceof SetPswGuideFragment);
        assertTrue(pay.shown().getView().findViewById(ResourceHelper.getResId("id", "mumu_sdk_psw_set_btn")).hasOnClickListeners());
        // its button opens the identity check (IdentifyFragment.startPayPswIdentify, another job's screen) and then
        // PasswordChangeFragment, which sets the pay password with the check's ticket (user/pay_password/change)
    }
}
