/*
 * Holds the values sent with a login request, read once at construction from configuration, the
 * SDK and the channel plugin. isDebug is 1 when the SDK runs in debug mode and 0 otherwise.
 * LoginManager.login reads these package-private fields directly.
 */
package com.calvevia.sdk.login;

import com.calvevia.sdk.ChannelSdk;
import com.calvevia.sdk.config.Configurationer;
import com.calvevia.sdk.manager.ChannelSdkManager;

public final class LoginParams {
    String appId = null;
    String sdkVersion = null;
    String channelId = null;
    String sdkChannel = null;
    String packageId = null;
    String loginData = null;
    Integer isDebug = 0;
    
    public LoginParams() {
        this.appId = Configurationer.getInstance().getGame_appid();
        this.sdkVersion = ChannelSdk.getInstance().getSdkVersion();
        this.channelId = Configurationer.getInstance().getChannel_id();
        this.sdkChannel = Configurationer.getInstance().getSdkchannel();
        this.loginData = ChannelSdkManager.getPlugin().getLoginData().toString();
        this.packageId = Configurationer.getInstance().getPackage_id();
        if(ChannelSdk.getInstance().isDebug()){
        	this.isDebug = 1;
        }
    }
}
