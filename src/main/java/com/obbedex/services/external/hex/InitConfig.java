package com.obbedex.services.external.hex;

/**
 * 支付模块初始化参数（matrix 支付服务器地址、应用信息）
 */
public class InitConfig {

    private String host;

    private String appId;

    private String appKey;

    private String channel;

    private String sdkVersion;

    public InitConfig(String host, String appId, String appKey, String channel, String sdkVersion) {
        this.host = host;
        this.appId = appId;
        this.appKey = appKey;
        this.channel = channel;
        this.sdkVersion = sdkVersion;
    }

    public String getHost() {
        return host;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getChannel() {
        return channel;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    @Override
    public String toString() {
        return "InitConfig{host=" + host + ", appId=" + appId + ", channel=" + channel + ", sdkVersion=" + sdkVersion + "}";
    }
}
