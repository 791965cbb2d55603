package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.obbedex.services.core.Const;
import com.obbedex.services.external.MuMuPayCallback;
import com.yh.gzcq.Await;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.MatrixServer;

/** QR pay (PayQrCodeFragment) on the matrix pay server, and the retention on closing. */
@RunWith(RobolectricTestRunner.class)
public class QrPayTest {

    static PaySetup qrPay(Const.PayChannel channel) throws Exception {
        PaySetup pay = new PaySetup().login(0, "").pay();
        pay.api.getPayOrder().setPayMode(2);
        pay.api.getPayOrder().setPayMethod(Const.toSDKChannel(channel));
        pay.open(PayQrCodeFragment.newInstance(pay.login, channel, 1, 600));
        return pay;
    }

    static JSONObject matrixOrder(PaySetup pay) {
        JSONObject order = MatrixServer.lastOrder();
        return order != null && order.optString("app_orderid").equals(pay.api.getPayOrder().getOrder().orderId) ? order : null;
    }

    @Test
    public void alipayQrIsShownAndPolledUntilPaid() throws Exception {
        PaySetup pay = qrPay(Const.PayChannel.ALIPAY_QR_CODE);
        Await.until("the matrix order", () -> matrixOrder(pay) != null);
        JSONObject order = matrixOrder(pay);
        assertEquals("superqr_new", order.getString("pay_mode"));
        assertEquals("G" + pay.account.uid, order.getString("user_id"));
        View root = pay.shown().getView();
        ImageView qr = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_qrcode"));
        Await.until("the QR image", () -> qr.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());

        Await.until("a status poll", () -> requests("/sdk/apps/") >= 2);
        assertTrue("unpaid until paid", pay.payResults.isEmpty());
        MatrixServer.setPaid(order.getString("matrix_orderid"));
        Await.until("the pay result", () -> !pay.payResults.isEmpty());
        assertEquals(MuMuPayCallback.CODE_SUCCESS, (int) pay.payResults.get(0));
    }

    @Test
    public void failedWechatQrOrderReportsFailure() throws Exception {
        PaySetup pay = qrPay(Const.PayChannel.WEIXIN_QR_CODE);
        Await.until("the matrix order", () -> matrixOrder(pay) != null);
        assertEquals("qrcode", matrixOrder(pay).getString("pay_mode"));
        MatrixServer.setStatus(matrixOrder(pay).getString("matrix_orderid"), 3);
        Await.until("the pay result", () -> !pay.payResults.isEmpty());
        assertEquals("a failed pay reaches the game as 1", MuMuPayCallback.CODE_CANCELED, (int) pay.payResults.get(0));
    }

    static int requests(String path) {
        try {
            return standin.StandInServer.start().requestsTo(path).size();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    static PaySetup retention() throws Exception {
        PaySetup pay = new PaySetup().login(0, "").pay();
        pay.api.getPayOrder().setPayMethod(PayChannel.ALISUPERQRPAY);
        RetentionInfo offer = new RetentionInfo();
        offer.retentionType = RetentionInfo.RETENTION_TYPE_TIME;
        offer.retentionTitle = "确定要放弃限时优惠吗？";
        offer.activityInfo = new RetentionInfo.ActivityInfo();
        // as PayQrCodeFragment.handleOrder opens it when the server offers a retention on closing
        pay.api.replaceFragment(PayRetentionFragment.newInstance(offer, pay.login, 1, 600, PayQrCodeFragment.class.getName()), pay.page);
        pay.page.getFragmentManager().executePendingTransactions();
        return pay;
    }

    @Test
    public void retentionAcceptReturnsToPayAndCancelClosesTheOrder() throws Exception {
        PaySetup accept = retention();
        accept.shown().getView().findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_retention_confirm_btn")).performClick();
        accept.page.getFragmentManager().executePendingTransactions();
        assertTrue(accept.shown() instanceof PayQrCodeFragment);
        assertTrue(accept.payResults.isEmpty());

        PaySetup cancel = retention();
        cancel.shown().getView().findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_retention_close_btn")).performClick();
        Await.until("the pay result", () -> !cancel.payResults.isEmpty());
        assertEquals(MuMuPayCallback.CODE_CANCELED, (int) cancel.payResults.get(0));
        assertTrue(cancel.page.isFinishing());
    }
}
