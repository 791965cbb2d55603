/*
 * Login provider for HTML games: it requires a non-empty url in the server's data object. It
 * copies url, token and uid into the result map and stores them on the user info.
 */
package com.calvevia.sdk.login;

import com.calvevia.sdk.manager.ChannelSdkManager;
import com.calvevia.sdk.utils.CharUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class HtmlLoginProvider extends AbstractLoginProvider {

    @Override
    final void fillParams(Map<String, Object> params,
            JSONObject data) throws JSONException {
        String url = "";
        // A missing url is caught and turned into an empty string, so the check below throws a
        // JSONException, which ResponseHandler reports as failure 1001.
        try {
            url = data.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
            url = "";
        }
        
        if(CharUtils.isEmpty(url)) {
            throw new JSONException("url value is null");
        }
        params.put("url", data.getString("url"));
        params.put("token", data.getString("token"));
        params.put("uid", data.getString("uid"));
        ChannelSdkManager.getInstance().getUserInfo()
            .url(url)
            .token(data.getString("token"))
            .uid(data.getString("uid"));
    }
}
