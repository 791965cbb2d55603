/*
 * Uploads a role JSON object through LegacyRoleUploader to one of two URLs. upload RSA-signs the
 * JSON text, URL-encodes the result as UTF-8 and puts it under "message" with a fixed API version.
 * sendRole picks the URL from type and sends with a callback that only logs the result.
 * getInstance creates the single instance on its first call.
 */
package com.calvevia.sdk.account.report;

import com.calvevia.sdk.api.ApiUrls;
import com.calvevia.sdk.request.BaseRequest;
import com.calvevia.sdk.log.Logger;
import com.calvevia.sdk.net.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class RoleReporter {

    private static RoleReporter instance;

    public static RoleReporter getInstance() {
        if (instance == null) {
            instance = new RoleReporter();
        }
        return instance;
    }


    /**
     * 用户角色信息上传
     */
    public void upload(JSONObject roleJson, int type) {

        Map<String, Object> params = new HashMap<>();
        try {
            params.put("APIVersion", "0.6.0");
            params.put("message",
                URLEncoder
                    .encode(Utils.rsaSign(roleJson.toString()), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // If encoding throws, only the trace is printed and the request is still sent,
            // carrying APIVersion but no message entry.
            e.printStackTrace();
        }
        sendRole(params, type);

    }


    private void sendRole(Map<String, Object> params, int type) {
        BaseRequest<String> userUpdate = new LegacyRoleUploader();
        BaseRequest.ResultCallback<String> resultCallback = new BaseRequest.ResultCallback<String>() {

            @Override
            public void onFailure(int code, String msg) {
                Logger.debug().i("role update failed code:" + code + "msg" + msg);
            }

            @Override
            public void onSuccess(String result) {
                Logger.debug().i("role update success");
            }
        };

        // type 0 selects channelUserUrl; any other value, e.g. 1 or -1, selects
        // channelUserCardUrl.
        if (type == 0) {
            userUpdate.setUrl(ApiUrls.channelUserUrl);
        } else {
            userUpdate.setUrl(ApiUrls.channelUserCardUrl);
        }
        userUpdate.send(params, resultCallback);
    }

}
