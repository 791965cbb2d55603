/*
 * Runs one payment at a time. pay2 sets paying, arms a 15-second timeout, merges common SDK fields
 * into the caller's map and sends it through PayOrderRequest to create an order. The order's data
 * then goes to the channel plugin's pay via startChannelPay. An order or plugin error clears
 * paying and reports code 2 through onChannelPay. When the timeout fires with paying still set, it
 * reports code 5 through onResult, and it clears paying either way.
 */
package com.calvevia.sdk.pay;

import android.os.Handler;
import android.widget.Toast;

import com.calvevia.sdk.api.ApiUrls;
import com.calvevia.sdk.request.BaseRequest;
import com.calvevia.sdk.log.Logger;
import com.calvevia.sdk.manager.ChannelSdkManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PayManager {

    /**
     * 支付接口
     */
    private BaseRequest<JSONObject> mProvider;

    /**
     * 获取订单的回调
     */
    private BaseRequest.ResultCallback<JSONObject> payCallback;

    /**
     * 额外参数
     */
    private Map<String, Object> extraParams;


    /**
     * 单例
     */
    private static PayManager instance;

    public synchronized static PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }

    public boolean paying = false;

    /**
     * While paying is set, a call only shows a toast and returns. The caller's map is changed in
     * place.
     */
    public synchronized void pay2(Map extraParams) {
        if (paying) {
            Logger.debug().i("is in paying");
            try {
                Toast.makeText(ChannelSdkManager.getInstance().getTopContext(), "正在支付中请稍后", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        paying = true;
        this.extraParams = extraParams;
        // new Handler() binds to the calling thread's Looper, so the first pay2 must run on a
        // thread with a Looper, usually the main one.
        if (handler == null) {
            handler = new Handler();
        }
        try {
            // Drops a timeout still pending from an earlier payment, so only the new 15000 ms
            // window counts.
            handler.removeCallbacks(timeoutRunnable);
        } catch (Exception e) {

        }
        handler.postDelayed(timeoutRunnable, 15000);

        mProvider = new PayOrderRequest();
        mProvider.setUrl(ApiUrls.createOrderUrl);

        if (payCallback == null) {
            payCallback = new BaseRequest.ResultCallback<JSONObject>() {

                @Override
                public void onSuccess(JSONObject results) {
                    startChannelPay(results);
                }

                @Override
                public void onFailure(int code, String errMsg) {
                    paying = false;
                    ChannelSdkManager.getInstance().onChannelPay(2, errMsg, null);
                }
            };
        }

        PayParams params = new PayParams();
        Map<String, Object> publicParams = new HashMap<>();
        publicParams.put("game_appid", params.gameAppid);
        publicParams.put("sdk_version", params.sdkVersion);
        publicParams.put("channel_id", params.channelId);
        publicParams.put("sdk_channel", params.sdkChannel);
        publicParams.put("package_id", params.packageId);
        publicParams.put("isdebug", params.isDebug);
        publicParams.put("data", params.payData);
        publicParams.put("uid", params.uid);
        publicParams.put("token", ChannelSdkManager.getInstance().getUserInfo().getToken());

        // Merge order decides key clashes. Plugin extras overwrite the public fields, so an ext
        // channel_id replaces params.channelId, and both then overwrite the caller's keys of the
        // same name.
        Map ext = ChannelSdkManager.getPlugin().getPayExt();
        if (ext != null && ext.size() > 0) {
            publicParams.putAll(ext);
        }

        extraParams.putAll(publicParams);

        mProvider.send(extraParams, payCallback);

    }

    private Handler handler;
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (getInstance().paying) {
                ChannelSdkManager.getInstance().onResult(5, "no pay result from sdk", null);
            }
            getInstance().paying = false;
        }
    };

    /**
     * A JSONException from the plugin clears paying and reports 'Order info error'; the timeout
     * still pending then sees paying false and reports nothing.
     */
    synchronized void startChannelPay(JSONObject payData) {
        try {
            ChannelSdkManager.getPlugin().pay(payData);
        } catch (JSONException e) {
            paying = false;
            ChannelSdkManager.getInstance().onChannelPay(2, "Order info error", null);
        }
    }

}
