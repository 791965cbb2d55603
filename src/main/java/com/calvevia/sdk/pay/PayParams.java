/*
 * Snapshot of the common payment fields, read once at construction from Configurationer,
 * ChannelSdk, the user info and the channel plugin; PayManager copies them into the order request.
 */
package com.calvevia.sdk.pay;

import com.calvevia.sdk.ChannelSdk;
import com.calvevia.sdk.config.Configurationer;
import com.calvevia.sdk.manager.ChannelSdkManager;

import org.json.JSONObject;

public final class PayParams {

    String gameAppid = null;
    String sdkVersion = null;
    String channelId = null;
    String sdkChannel = null;
    String packageId = null;
    String payData = null;
    Integer isDebug = 0;
    String uid = "";
    private String token = "null";

    public PayParams() {

        gameAppid = Configurationer.getInstance().getGame_appid();
        sdkVersion = ChannelSdk.getInstance().getSdkVersion();
        channelId = Configurationer.getInstance().getChannel_id();
        sdkChannel = Configurationer.getInstance().getSdkchannel();
        packageId = Configurationer.getInstance().getPackage_id();
        token = ChannelSdkManager.getInstance().getUserInfo().getToken();
        uid = ChannelSdkManager.getInstance().getUserInfo().getUid();

        // payData stays null when the plugin gives no pay data; otherwise it holds the JSON text.
        JSONObject data = ChannelSdkManager.getPlugin().getPayData();
        if (data != null) {
            payData = data.toString();
        }

        // isDebug is 1 when ChannelSdk reports debug mode and 0 otherwise.
        if (ChannelSdk.getInstance().isDebug()) {
            isDebug = 1;
        }

    }

}
