package com.netease.yofun.external.data;

/** Channel and hub identity returned by HubApi.getInfo(). */
public class ApiInfo {

    private String channel = "";
    private String channelVersion = "";
    private String hubDeviceId = "";
    private String hubAppId = "";
    private String hubUid = "";
    private String channelUid = "";
    private String channelToken = "";

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public String getChannel() {
        return nonNull(channel);
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getChannelVersion() {
        return nonNull(channelVersion);
    }

    public void setChannelVersion(String channelVersion) {
        this.channelVersion = channelVersion;
    }

    public String getHubDeviceId() {
        return nonNull(hubDeviceId);
    }

    public void setHubDeviceId(String hubDeviceId) {
        this.hubDeviceId = hubDeviceId;
    }

    public String getHubAppId() {
        return nonNull(hubAppId);
    }

    public void setHubAppId(String hubAppId) {
        this.hubAppId = hubAppId;
    }

    public String getHubUid() {
        return nonNull(hubUid);
    }

    public void setHubUid(String hubUid) {
        this.hubUid = hubUid;
    }

    public String getChannelUid() {
        return nonNull(channelUid);
    }

    public void setChannelUid(String channelUid) {
        this.channelUid = channelUid;
    }

    public String getChannelToken() {
        return nonNull(channelToken);
    }

    public void setChannelToken(String channelToken) {
        this.channelToken = channelToken;
    }
}
