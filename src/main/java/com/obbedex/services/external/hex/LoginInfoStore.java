/*
 * Initialization logs the user id and stores it with the token in AuthConfig's static fields.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

public class LoginInfoStore extends ChannelManager{

    @Override
    public void initSdk(Context context, String uid, String token) {
        SdkLog.logDebug("userId:" + uid);
        AuthConfig.userId = uid;
        AuthConfig.userToken = token;
    }
}
