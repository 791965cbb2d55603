/*
 * Holds the client feature switches carried inside the config data, as seven String flags that all
 * start at "0". Each field is tied to the key named in its @SerializedName, and ConfigResponse
 * keeps one instance of this class under client_feature. Values are stored exactly as given, with
 * no parsing or range check, so any string, including null, can be held and is returned unchanged
 * by the matching getter.
 */
package com.netease.yofun.network.data;

import com.netease.yofun.network.annotation.Expose;
import com.netease.yofun.network.annotation.SerializedName;

public class ClientFeatureResponse extends Response {


    /**
     * 关闭登录页关闭按钮
     */
    @Expose
    @SerializedName("disable_login_close")
    private String disableLoginClose;
    /**
     * 禁用切换账号
     */
    @Expose
    @SerializedName("disable_switch_account")
    private String disableSwitchAccount;
    /**
     * 禁用app生命周期监听视图
     */
    @Expose
    @SerializedName("disable_lifecycle_view")
    private String disableLifecycleView;

    /**
     * 禁用id注册
     */
    @Expose
    @SerializedName("disable_id_registration")
    private String disableIdRegistration;
    /**
     * 禁用webview预加载v2
     */
    @Expose
    @SerializedName("disable_webview_preload_v2")
    private String disableWebviewPreloadV2;
    /**
     * 禁用webview复用
     */
    @Expose
    @SerializedName("disable_game_webview_reuse")
    private String disableGameWebviewReuse;

    /**
     * 启用共享库方案
     */
    @Expose
    @SerializedName("enable_shared_library")
    private String enableSharedLibrary;

    /**
     * Sets all seven flags to "0" before anything else assigns them, so an instance made here
     * returns "0" rather than null from every getter until that flag is replaced.
     */
    public ClientFeatureResponse() {
        this.disableGameWebviewReuse = "0";
        this.disableWebviewPreloadV2 = "0";
        this.disableIdRegistration = "0";
        this.disableLifecycleView = "0";
        this.disableSwitchAccount = "0";
        this.disableLoginClose = "0";
        this.enableSharedLibrary = "0";
    }

    /**
     * Getters hand back the stored String as is and the class offers no boolean view, so a caller
     * deciding on a feature has to compare the text itself.
     */
    public String getDisableGameWebviewReuse() {
        return disableGameWebviewReuse;
    }

    public String getDisableIdRegistration() {
        return disableIdRegistration;
    }

    public String getDisableLifecycleView() {
        return disableLifecycleView;
    }

    public String getDisableLoginClose() {
        return disableLoginClose;
    }

    public String getDisableSwitchAccount() {
        return disableSwitchAccount;
    }

    public String getDisableWebviewPreloadV2() {
        return disableWebviewPreloadV2;
    }

    public String getEnableSharedLibrary() {
        return enableSharedLibrary;
    }

    /**
     * Setters overwrite the flag with no check, so passing null here makes the matching getter
     * return null.
     */
    public void setDisableIdRegistration(String disableIdRegistration) {
        this.disableIdRegistration = disableIdRegistration;
    }

    public void setDisableLifecycleView(String disableLifecycleView) {
        this.disableLifecycleView = disableLifecycleView;
    }

    public void setDisableLoginClose(String disableLoginClose) {
        this.disableLoginClose = disableLoginClose;
    }

    public void setDisableSwitchAccount(String disableSwitchAccount) {
        this.disableSwitchAccount = disableSwitchAccount;
    }

    public void getDisableWebviewPreloadV2(String disableWebviewPreloadV2) {
        this.disableWebviewPreloadV2 = disableWebviewPreloadV2;
    }

    public void getDisableGameWebviewReuse(String disableGameWebviewReuse) {
        this.disableGameWebviewReuse = disableGameWebviewReuse;
    }

    public void setEnableSharedLibrary(String enableSharedLibrary) {
        this.enableSharedLibrary = enableSharedLibrary;
    }
}
