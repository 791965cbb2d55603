package com.obbedex.services.external.hex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obbedex.services.activity.PayDummyActivity;
import com.yh.gzcq.Await;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.MatrixServer;

/**
 * Alipay app pay and WeChat H5 pay, through PayDummyActivity as the checkout starts it
 * (GoodsInfoFragment.launchDummyPayActivity), the matrix order and the pay channel.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPayTest {

    /** PayDummyActivity for the pay, as the checkout starts it; waits until it gives its result */
    static Intent payThrough(PaySetup pay, PayChannel channel, Runnable whilePaying) {
        PayDummyActivity.PayParam param = PaymentUtils.buildPayParams(1, channel, pay.api.getPayOrder());
        Intent intent = new Intent(pay.page, PayDummyActivity.class).putExtra("pay_param", param);
        PayDummyActivity dummy = Robolectric.buildActivity(PayDummyActivity.class, intent).setup().get();
        if (whilePaying != null) {
            whilePaying.run();
        }
        Await.until("the pay result", dummy::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(dummy).getResultCode());
        return shadowOf(dummy).getResultIntent();
    }

    @Test
    public void alipayAnswersUnpaidAsCancelled() throws Exception {
        PaySetup pay = new PaySetup().login(0, "").pay();
        Intent result = payThrough(pay, PayChannel.ALIAPPPAY, null);
        JSONObject order = MatrixServer.lastOrder();
        assertEquals(pay.api.getPayOrder().getOrder().orderId, order.getString("app_orderid"));
        assertEquals("app", order.getString("pay_mode"));
        assertEquals(1, order.getInt("status"));
        // 6001 from the Alipay SDK → 3 (cancelled), which the checkout turns into the game's cancelled pay
        assertEquals(3, result.getIntExtra("pay_result_code", -1));
        assertEquals(PayChannel.ALIAPPPAY, result.getSerializableExtra("pay_result_channel"));
    }

    static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void wechatH5FailsWithoutWechat() throws Exception {
        PaySetup pay = new PaySetup().login(0, "").pay();
        // a phone without WeChat: starting its weixin:// link finds no activity
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Intent result = payThrough(pay, PayChannel.WEIXINH5PAY, () -> {
            Await.until("the WeChat cashier", () -> ShadowDialog.getLatestDialog() instanceof WeixinH5Dialog);
            Dialog cashier = ShadowDialog.getLatestDialog();
            assertEquals("h5", MatrixServer.lastOrder().optString("pay_mode"));
            WebView web = webView(cashier.getWindow().getDecorView());
            // the cashier page sends the browser on to the WeChat app
            shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "weixin://wap/pay?prepayid=1");
        });
        assertEquals(0, result.getIntExtra("pay_result_code", -1));
        assertEquals("未安装微信", result.getStringExtra("pay_result_msg"));
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }
}
