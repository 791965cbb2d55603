/*
 * Sends a login request and routes its reply. send puts the channel plugin's login data into the
 * caller's params, signs the sorted params and posts them as a form to the URL set earlier through
 * setUrl, with a 5000 timeout. The reply goes to a ResponseHandler that holds this provider and
 * the caller's callback. On success that handler calls the subclass's fillParams to copy fields
 * into the shared map, then gives that map to the callback. setUrl has to run before send;
 * otherwise the URL field is still null.
 */
package com.calvevia.sdk.login;

import com.calvevia.sdk.log.Logger;
import com.calvevia.sdk.manager.ChannelSdkManager;
import com.calvevia.sdk.net.HttpClient;
import com.calvevia.sdk.net.RequestBase;
import com.calvevia.sdk.net.RequestManager;
import com.calvevia.sdk.net.Utils;
import com.calvevia.sdk.net.info.ClientInfo;
import com.calvevia.sdk.request.BaseRequest;
import com.calvevia.sdk.request.BaseRequest.ResultCallback;
import com.calvevia.sdk.utils.CharUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractLoginProvider implements
        BaseRequest<Map<String, Object>> {

    private String url;

    /**
     * Package-visible so ResponseHandler can pass it to fillParams and then to the callback; it
     * lives as long as this provider, so repeated sends on one instance add to the same map.
     */
    Map<String, Object> map = new HashMap<String, Object>();

    @Override
    public final void send(Map<String, Object> params,
            ResultCallback<Map<String, Object>> callBackListener) {

        // Replaces any "data" entry the caller supplied, so the plugin's current login data is
        // what gets signed.
        params.put("data",ChannelSdkManager.getPlugin().getLoginData().toString());
        LoginManager.showLoading();
        RequestBase request = new RequestBase();
        ChannelSdkManager.getInstance().getTopContext();
        request.setClientInfo(ClientInfo.create());
        // The body is the signed form of the params sorted into one string; sorting fixes the
        // order before signing.
        request.setParams(Utils.sign(CharUtils.getSortString(params)));
        Logger.dev().i(Utils.sign(CharUtils.getSortString(params)));
        request.setMethod("POST");
        request.setDataType("application/x-www-form-urlencoded;charset=UTF-8");
        request.setUrlString(url);
        request.setTimeOut(5000);
        ResponseHandler response = new ResponseHandler(this, callBackListener);

        RequestManager.getInstance()
                .excute(new HttpClient(), request, response);
    }

    /**
     * Receives the parsed data object; a JSONException thrown here is reported by ResponseHandler
     * as failure 1001.
     */
    abstract void fillParams(Map<String, Object> params,
            JSONObject data) throws JSONException;

    @Override
    public final void setUrl(String url) {
        this.url = url;
    }
}
