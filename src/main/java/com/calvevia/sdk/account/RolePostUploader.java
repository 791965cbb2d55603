/*
 * Sends one signed POST request built from a parameter map to the URL given by setUrl, with no
 * retry. The parameters are sorted into one string, passed through Utils.sign and handed to
 * RequestManager with a 10000 ms timeout. The Response wrapper forwards a failure to the caller's
 * callback with its code and message, and turns any success into the fixed string "upload role
 * success", dropping the server's data.
 */
package com.calvevia.sdk.account;

import com.calvevia.sdk.log.Logger;
import com.calvevia.sdk.manager.ChannelSdkManager;
import com.calvevia.sdk.net.HttpClient;
import com.calvevia.sdk.net.RequestBase;
import com.calvevia.sdk.net.RequestManager;
import com.calvevia.sdk.net.Response;
import com.calvevia.sdk.net.Utils;
import com.calvevia.sdk.net.info.ClientInfo;
import com.calvevia.sdk.request.BaseRequest;
import com.calvevia.sdk.utils.CharUtils;

import java.util.Map;

public final class RolePostUploader implements BaseRequest<String> {

    private String url;
    private Response responseCallback;

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void send(final Map<String, Object> params, final BaseRequest.ResultCallback<String> callback) {
        // Kept in a field, so a second send replaces the wrapper built by the first.
        responseCallback = new Response() {
            public void onFailure(int code, String msg) {
                callback.onFailure(code, msg);
            }

            public void onSuccess(int code, String msg, Object data) {
                callback.onSuccess("upload role success");
            }
        };
        RequestBase<String> request = new RequestBase<>();
        ChannelSdkManager.getInstance().getTopContext();
        request.setClientInfo(ClientInfo.create());
        String paramStr = CharUtils.getSortString(params);
        String signParamStr = Utils.sign(paramStr);
        request.setParams(signParamStr);
        Logger.dev().i(signParamStr);
        request.setMethod("POST");
        request.setDataType("application/x-www-form-urlencoded;charset=UTF-8");
        request.setUrlString(url);
        request.setTimeOut(10000);
        RequestManager.getInstance().excute(new HttpClient(), request, responseCallback);

    }
}
