package com.calvevia.sdk.manager;

import android.app.Activity;
import android.content.Context;

import com.calvevia.sdk.login.LoginManager;
import com.calvevia.sdk.pay.PayManager;
import com.calvevia.sdk.plugin.PluginLoader;
import com.calvevia.sdk.plugin.PluginProtocol;
import com.calvevia.sdk.wrapper.ChannelListenerContainer;

import java.util.HashMap;

/**
 * 渠道SDK管理：当前页面、用户信息，以及渠道登录/支付结果的转发
 */
public final class ChannelSdkManager {
    private static ChannelSdkManager instance;

    private Activity topContext;
    private final UserInfo userInfo = new UserInfo();

    public static synchronized ChannelSdkManager getInstance() {
        if (instance == null) {
            instance = new ChannelSdkManager();
        }
        return instance;
    }

    public static PluginProtocol getPlugin() {
        return PluginLoader.getPlugin();
    }

    public Context getTopContext() {
        return topContext;
    }

    public void setTopContext(Activity activity) {
        this.topContext = activity;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    /**
     * 渠道登录结果：1 成功（再到自己服务器校验），2 失败，3 取消
     */
    public void onChannelLogined(int code, String msg, HashMap<String, Object> ext) {
        if (code == 1) {
            LoginManager.getInstance().login();
        } else if (code == 2) {
            LoginManager.getInstance().onResult(1, msg, ext);
        } else if (code == 3) {
            LoginManager.getInstance().onResult(2, msg, ext);
        }
    }

    /**
     * 渠道支付结果：1 成功、2 失败、3 取消，对应回调给游戏的 3、4、5
     */
    public void onChannelPay(int code, String msg, HashMap<String, Object> ext) {
        PayManager.getInstance().paying = false;
        onResult(code + 2, msg, ext);
    }

    public void onResult(int code, String msg, HashMap<String, Object> ext) {
        ChannelListenerContainer.getInstance().onResult(code, msg, ext);
    }

    /**
     * 登录后的用户信息
     */
    public static final class UserInfo {
        private String uid;
        private String token;
        private String url;

        public UserInfo uid(String uid) {
            this.uid = uid;
            return this;
        }

        public UserInfo token(String token) {
            this.token = token;
            return this;
        }

        public UserInfo url(String url) {
            this.url = url;
            return this;
        }

        public String getUid() {
            return uid;
        }

        public String getToken() {
            return token;
        }

        public String getUrl() {
            return url;
        }
    }
}
