/*
 * Uploads role data. send stores the parameters and callback, builds two response handlers and
 * makes the first attempt. If that attempt fails, one retry with the stored parameters is posted
 * to the main thread two minutes later. The retry's handler reports failure straight to the
 * callback, so one send makes at most two requests. Each attempt signs the field-sorted parameters
 * and issues a GET with a 10-second timeout.
 */
package com.calvevia.sdk.role2;

import android.os.Handler;
import android.os.Looper;

import com.calvevia.sdk.request.BaseRequest;
import com.calvevia.sdk.log.Logger;
import com.calvevia.sdk.manager.ChannelSdkManager;
import com.calvevia.sdk.net.info.ClientInfo;
import com.calvevia.sdk.net.HttpClient;
import com.calvevia.sdk.net.RequestBase;
import com.calvevia.sdk.net.RequestManager;
import com.calvevia.sdk.net.Response;
import com.calvevia.sdk.net.Utils;
import com.calvevia.sdk.utils.CharUtils;

import java.util.Map;

public final class RoleUploader implements BaseRequest<String> {

    Map<String, Object> roleParams;
    private BaseRequest.ResultCallback<String> roleCallback;
    private String url;

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void send(Map<String, Object> extraParams, final BaseRequest.ResultCallback<String> callback) {

        // Kept in fields because the delayed retry reads them; a new send before the retry fires
        // replaces them, and the pending retry then uploads the newer map with the newer handlers.
        roleParams = extraParams;
        roleCallback = callback;

        retryResponse = new Response() {
            @Override
            public void onSuccess(int responseCode, String msg, Object data) {
                callback.onSuccess("upload role success");
            }

            @Override
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }
        };

        uploadResponse = new Response() {
            @Override
            public void onSuccess(int responseCode, String msg, Object data) {
                // Both handlers send the same success text, so the callback cannot tell a
                // first-try success from a retry success.
                callback.onSuccess("upload role success");
            }

            @Override
            public void onFailure(int code, String msg) {
                // 首次上报失败后两分钟重试一次
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uploadRole(roleParams, retryResponse);
                    }
                }, 2 * 60000);
            }
        };

        uploadRole(roleParams, uploadResponse);
    }

    private Response uploadResponse;
    Response retryResponse;

    /**
     * Shared by the first attempt and the retry; only the Response passed in differs.
     */
    void uploadRole(Map<String, Object> roleParams, Response response) {
        RequestBase<String> requestBase = new RequestBase<>();
        ChannelSdkManager.getInstance().getTopContext();
        requestBase.setClientInfo(ClientInfo.create());
        requestBase.setParams(Utils.sign(CharUtils.getSortString(roleParams)));
        Logger.dev().i(Utils.sign(CharUtils.getSortString(roleParams)));
        requestBase.setMethod("GET");
        requestBase.setDataType("application/x-www-form-urlencoded;charset=UTF-8");
        requestBase.setUrlString(url);
        requestBase.setTimeOut(10000);

        RequestManager.getInstance().excute(new HttpClient(), requestBase, response);
    }


}
