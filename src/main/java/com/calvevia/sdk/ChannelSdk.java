package com.calvevia.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.calvevia.sdk.config.Configurationer;
import com.calvevia.sdk.customer.CustomerActivity;
import com.calvevia.sdk.log.Logger;
import com.calvevia.sdk.manager.ChannelSdkManager;
import com.calvevia.sdk.plugin.PluginLoader;
import com.calvevia.sdk.stats.CustomerLinkFetcher;
import com.calvevia.sdk.stats.InitManager;
import com.calvevia.sdk.util.CrashHandler;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;

/**
 * 渠道SDK入口
 */
public final class ChannelSdk {
    private static final String SDK_VERSION = "1.0.0";

    private static ChannelSdk instance;

    private Application application;
    private Activity mainActivity;

    public static synchronized ChannelSdk getInstance() {
        if (instance == null) {
            instance = new ChannelSdk();
        }
        return instance;
    }

    /**
     * 在 Application.onCreate 中调用；必须先于 ApiUrls/BaseUrls 的使用（它们在类初始化时读取这里的配置）
     */
    public void init(Application app) {
        this.application = app;
        try {
            Configurationer.getInstance().loadConfig(app);
        } catch (IOException | JSONException e) {
            throw new RuntimeException("fatal exception:can not load channel config", e);
        }
        CrashHandler.install(app);
        PluginLoader.getPlugin().initApplication(app);
        InitManager.init(app);
    }

    public void initMainActivity(Activity activity) {
        this.mainActivity = activity;
        ChannelSdkManager.getInstance().setTopContext(activity);
        PluginLoader.getPlugin().initActivity(activity);
        CustomerLinkFetcher.fetchCustomerLink(activity);
    }

    public Application getMyApplication() {
        return application;
    }

    public Activity getMainActivity() {
        return mainActivity;
    }

    public String getSdkVersion() {
        return SDK_VERSION;
    }

    public boolean isDebug() {
        return Configurationer.getInstance().isDebug();
    }

    /**
     * 七鱼客服库不在本应用中，不做处理
     */
    public void setUnicorn(Activity activity, HashMap<String, String> unicornMap, String buttonTittle) {
        Logger.debug().i("unicorn not available");
    }

    /**
     * 打开网页客服，返回空串表示已打开
     */
    public String startChatting(Activity activity) {
        return startChatting(activity, ChannelSdkManager.getInstance().getUserInfo().getUid(), "", "");
    }

    public String startChatting(Activity activity, String username, String pwd, String parameter) {
        startChatWeb(activity, username, pwd, parameter);
        return "";
    }

    /**
     * 网页客服：username → uid，ppwd → role_name，parameter → jsonStr
     */
    public void startChatWeb(Activity activity, String username, String ppwd, String parameter) {
        Intent intent = new Intent(activity, CustomerActivity.class);
        intent.putExtra("uid", username);
        intent.putExtra("role_name", ppwd);
        intent.putExtra("jsonStr", parameter == null ? "" : parameter);
        activity.startActivity(intent);
    }
}
