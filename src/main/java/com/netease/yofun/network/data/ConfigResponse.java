/*
 * Maps the top level of the config data: the channel app id and key, a list of package signatures,
 * and two nested objects, a ForbiddenResponse for the register, login and payment switches and a
 * ClientFeatureResponse for the client feature flags. Unlike ClientFeatureResponse it sets no
 * defaults, so every field stays null until it is assigned.
 */
package com.netease.yofun.network.data;

import com.netease.yofun.network.annotation.Expose;
import com.netease.yofun.network.annotation.SerializedName;

import java.util.ArrayList;

public class ConfigResponse extends Response {

    /**
     * 应用渠道id
     */
    @Expose
    @SerializedName("channel_app_id")
    private String appId;
    /**
     * 应用渠道密钥
     */
    @Expose
    @SerializedName("channel_app_key")
    private String appKey;

    /**
     * 包签名列表
     */
    @Expose
    @SerializedName("pkg_sign")
    private ArrayList<String> pkgSign;

    /**
     * 功能禁用配置
     */
    @Expose
    @SerializedName("forbidden")
    private ForbiddenResponse forbidden;

    /**
     * 其他配置
     */
    @Expose
    @SerializedName("client_feature")
    private ClientFeatureResponse clientFeature;

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public ClientFeatureResponse getClientFeature() {
        return clientFeature;
    }

    public ForbiddenResponse getForbidden() {
        return forbidden;
    }

    /**
     * Returns the held list itself, not a copy, so changes a caller makes to it are seen through
     * this object.
     */
    public ArrayList<String> getPkgSign() {
        return pkgSign;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setClientFeature(ClientFeatureResponse clientFeature) {
        this.clientFeature = clientFeature;
    }

    public void setForbidden(ForbiddenResponse forbidden) {
        this.forbidden = forbidden;
    }

    public void setPkgSign(ArrayList<String> pkgSign) {
        this.pkgSign = pkgSign;
    }
}
