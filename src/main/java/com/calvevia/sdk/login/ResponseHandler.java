/*
 * Handles the HTTP result of one login request for one provider and callback. onSuccess parses the
 * body, passes the data object to the plugin, rejects an empty uid or token with 1002, and stores
 * uid, token and url. It then lets the provider fill its map and hands that map to the callback;
 * JSON errors become 1001. onFailure waits with a growing delay and shows a busy toast for server
 * errors, forwards the code, and toasts the message for two codes. Both paths end by hiding the
 * loading dialog.
 */
package com.calvevia.sdk.login;

import android.text.TextUtils;

import com.calvevia.sdk.ChannelSdk;
import com.calvevia.sdk.ChannelSdkContext;
import com.calvevia.sdk.log.Logger;
import com.calvevia.sdk.manager.ChannelSdkManager;
import com.calvevia.sdk.manager.GameEventReporter;
import com.calvevia.sdk.net.Response;
import com.calvevia.sdk.request.BaseRequest.ResultCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class ResponseHandler extends Response {

    final AbstractLoginProvider provider;
    final ResultCallback<Map<String, Object>> callback;

    ResponseHandler(AbstractLoginProvider provider,
            ResultCallback<Map<String, Object>> callback) {
        super();
        this.provider = provider;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(int code, String message, Object o) {
        // The success payload is expected to be the response body as a String.
        String result = (String) o;
        try {
            Logger.dev().i(result);
            JSONObject object = new JSONObject(result);
            JSONObject data = object.getJSONObject("data");
            ChannelSdkManager.getPlugin().ownLogined(data);

            // get throws when the key is absent, which leads to 1001. A JSON null becomes the text
            // "null", which is not empty and so passes the check below.
            String uid = String.valueOf(data.get("uid"));
            String token = String.valueOf(data.get("token"));
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
                callback.onFailure(1002,
                        "uid and token has null value");
                return;
            }
            // opt returns null for a missing url, and String.valueOf turns that into the text
            // "null".
            ChannelSdkManager.getInstance().getUserInfo()
                    .uid(uid)
                    .token(token)
                    .url(String.valueOf(data.opt("url")));
            // The user info is already updated here, so a JSONException from fillParams still
            // leaves the new uid and token stored while the callback gets 1001.
            provider.fillParams(provider.map, data);
            callback.onSuccess(provider.map);   
            // optInt gives 0 when the flag is missing, so the register event goes out only for an
            // explicit 1.
            if (data.optInt("is_register") ==1) {
            	GameEventReporter.reportRegister();
            }
        } catch (JSONException e) {
            callback.onFailure(1001, "login data fromat error");
            e.printStackTrace();
        }
        LoginManager.hideLoading();
    }

    @Override
    public final void onFailure(int code, String message) {
        // 服务器出错时按递增的间隔等待后提示繁忙
        if (code == 500 || code == 99995) {
            try {
                // Blocks the calling thread for 5 to 30 seconds, so the callback below hears about
                // the failure only after the wait.
                Thread.sleep(LoginManager.getWaittingTime() * 1000);// 等待时间 可能
                                                                    // 为 5,10,15,20,25,30
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (ChannelSdk.getInstance().getMainActivity() != null) {
                ChannelSdkContext.runOnMainThread(new BusyToastRunnable(this));
            }
        }

        // Every failure code reaches the callback, including the server errors handled above.
        callback.onFailure(code, message);
        if ((code == 155001 || code == 155003)
                && ChannelSdk.getInstance().getMainActivity() != null) {
            ChannelSdkContext.runOnMainThread(new ErrorToastRunnable(this,
                    message));
        }
        LoginManager.hideLoading();
    }
}
