/*
 * Login provider for native games: it copies token and uid from the server's data object into the
 * result map and the user info, then reports a native login event. A missing token or uid throws
 * JSONException before the event is reported.
 */
package com.calvevia.sdk.login;

import com.calvevia.sdk.manager.ChannelSdkManager;
import com.calvevia.sdk.manager.GameEventReporter;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class NativeLoginProvider extends AbstractLoginProvider {

    @Override
    final void fillParams(Map<String, Object> params,
            JSONObject data) throws JSONException {
        params.put("token", data.getString("token"));
        params.put("uid", data.getString("uid"));
        ChannelSdkManager.getInstance().getUserInfo()
            .token(data.getString("token"))
            .uid(data.getString("uid"));
        GameEventReporter.reportNativeLogin();
    }
}
