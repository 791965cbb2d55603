/*
 * Sends the SDK activation request and retries once, five seconds later, if the first attempt
 * fails. A static instance is built on the first init call with values from Configurationer and
 * ChannelSdk, including a timestamp fixed at construction, so the retry reuses the same values. On
 * any success the instance and its context are released, and the next init call builds a fresh
 * instance with a new timestamp.
 */
package com.calvevia.sdk.stats;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.calvevia.sdk.ChannelSdk;
import com.calvevia.sdk.config.Configurationer;
import com.calvevia.sdk.api.ApiUrls;
import com.calvevia.sdk.net.BaseRequestListener;
import com.calvevia.sdk.net.HttpClient;
import com.calvevia.sdk.net.RequestBase;
import com.calvevia.sdk.net.RequestManager;
import com.calvevia.sdk.net.Response;
import com.calvevia.sdk.net.Utils;
import com.calvevia.sdk.net.info.ClientInfo;
import com.calvevia.sdk.utils.CharUtils;

import java.util.HashMap;
import java.util.Map;

public final class InitManager {
    static InitManager instance;
    Context context;
    private String gameAppId = null;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs InitManager. Message 1 triggers the single retry.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            if (message.what == 1) {
                InitManager.this.sendInitRequest(1);
            }
        }
    };
    private String packageId = null;
    private Map<String, Object> params;
    private String channelId = null;
    private String sdkVersion = null;
    private String sdkChannel = null;

    private InitManager(Context context) {
        this.context = context;
        this.params = new HashMap<>();
        this.gameAppId = Configurationer.getInstance().getGame_appid();
        this.sdkVersion = ChannelSdk.getInstance().getSdkVersion();
        this.channelId = Configurationer.getInstance().getChannel_id();
        this.sdkChannel = Configurationer.getInstance().getSdkchannel();
        this.packageId = Configurationer.getInstance().getPackage_id();
        this.params.put("APIVersion", "0.6.0");
        this.params.put("game_appid", this.gameAppId);
        this.params.put("sdk_version", this.sdkVersion);
        this.params.put("channel_id", this.channelId);
        this.params.put("sdk_channel", this.sdkChannel);
        this.params.put("package_id", this.packageId);
        this.params.put("device", "android");
        this.params.put("time", String.valueOf(System.currentTimeMillis()));
    }

    public static synchronized void init(Context context) {
        ClientInfo.create();
        if (instance == null) {
            instance = new InitManager(context);
        }
        // Each init call sends a new first request, even if an earlier one on the same instance is
        // still waiting or retrying.
        instance.sendInitRequest(0);
    }

    /**
     * Builds a signed GET to the activation URL from the shared params; tag only decides whether a
     * failure is retried.
     */
    final void sendInitRequest(int tag) {
        RequestBase requestBase = new RequestBase<>();
        String mSignureContent = CharUtils.getSortString(this.params);
        requestBase.setParams(Utils.sign(mSignureContent));
        requestBase.setMethod("GET");
        requestBase.setDataType("application/x-www-form-urlencoded;charset=UTF-8");
        requestBase.setUrlString(ApiUrls.activationUrl);
        requestBase.setTimeOut(10000);
        requestBase.setClientInfo(ClientInfo.create());
        RequestManager.getInstance().excute(new HttpClient(), requestBase, createListener(tag));
    }

    // Only the first request (tag 0) retries after a failure
    private BaseRequestListener createListener(int tag) {
        if (tag == 0) {
            return new BaseInitResponse() {
                @Override
                final void retry() {
                    // A tag 0 failure schedules message 1 after 5000 ms. The handler then sends
                    // tag 1, whose retry is empty, so one chain ends after two requests.
                    InitManager.this.handler.sendEmptyMessageDelayed(1, 5000);
                }
            };
        }
        return new BaseInitResponse() {
            @Override
            final void retry() {
            }
        };
    }

    /**
     * An inner class, so both listeners can reach the manager's handler and fields; subclasses
     * decide only what a failure does.
     */
    abstract class BaseInitResponse extends Response {
        @Override
        public void onFailure(int code, String message) {
            retry();
        }

        @Override
        public void onSuccess(int code, String message, Object result) {
            if (InitManager.this.context != null) {
                InitManager.this.context = null;
            }
            if (InitManager.instance != null) {
                InitManager.instance = null;
            }
        }

        abstract void retry();
    }
}
