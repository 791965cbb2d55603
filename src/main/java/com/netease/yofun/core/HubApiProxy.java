/*
 * Stands between the host game and an optional implementation class loaded by name. It gates init,
 * splash, login, pay and event upload on the server config, and relays the implementation's
 * callbacks to registered listeners. applicationAttach must run first: it loads the delegate,
 * replays buffered client features, registers the proxy as the delegate's listener and copies its
 * ApiInfo. Calls made before a delegate exists are buffered (client features) or dropped. Login
 * failures, logout and pay results are posted to the main thread, while init, UI, quit and splash
 * callbacks reach listeners on the caller's thread.
 */
package com.netease.yofun.core;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.widget.Toast;

import com.netease.yofun.external.GameEventInfo;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.HubApi;
import com.netease.yofun.external.Lgs;
import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.netease.yofun.network.NetworkExecutor;
import com.netease.yofun.utils.DeviceInfo2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Forwards HubApi calls to the packed-in implementation and passes
 * HubAction callbacks on to the registered listeners.
 */
public final class HubApiProxy implements HubApi, HubAction {

    /**
     * Null until applicationAttach loads the implementation; most forwarding calls do nothing
     * while it is null.
     */
    private HubApi delegate = null;
    private ApiInfo apiInfo = new ApiInfo();
    /**
     * Guarded by this; readers take a copy through getListeners.
     */
    private final HashSet<HubAction> listeners = new HashSet<>();
    /**
     * Client features set before the delegate exists, replayed into it on attach.
     */
    private final HashMap<String, String> clientFeatures = new HashMap<>();
    private boolean hasPlugin = false;
    private Application application = null;
    /**
     * Set by login and cleared once the login outcome is known; a failed registration clears it
     * after a 400 ms delay.
     */
    private Activity currentActivity = null;

    /**
     * Only checks that the implementation class resolves; when it does, the proxy's own class
     * loader is returned, otherwise null.
     */
    private ClassLoader pluginClassLoader(Application app) {
        try {
            Class.forName("com.netease.yofun.wrapper.PackInApiImpl");
            hasPlugin = true;
        } catch (Exception exception) {
            Lgs.e("PackInApiImpl is Not PackIn ");
        }
        return hasPlugin ? HubApiProxy.class.getClassLoader() : null;
    }

    /**
     * Copies under the lock so listeners may register or unregister during a dispatch without a
     * ConcurrentModificationException.
     */
    private ArrayList<HubAction> getListeners() {
        ArrayList<HubAction> con = null;
        synchronized (this) {
            con = new ArrayList<>(listeners);
        }
        return con;
    }

    /**
     * Retries init every 1000 ms on the main thread for as long as the checks fail, stopping once
     * the activity is finishing, which is checked both now and when the retry fires.
     */
    private void reInit(final Activity activity) {
        if (activity.isFinishing()) {
            Lgs.e("fail to init, user cancel");
            return;
        }
        NetworkExecutor.getInstance().postToMainDelayed(new Runnable() {
            @Override
            public void run()  {
                if (activity.isFinishing()) {
                    Lgs.e("fail to init, user cancel");
                } else {
                    init(activity);
                }
            }
        }, 1000);
    }

    /**
     * Replaces the stored info with the delegate's object, stamps the device and app ids onto it,
     * and registers the channel version and channel as network headers.
     */
    private void setApiInfo(ApiInfo apiInfo) {
        this.apiInfo = apiInfo;
        // set device
        this.apiInfo.setHubDeviceId(DeviceInfo2.getClientId());
        this.apiInfo.setHubAppId(DeviceInfo2.getAppId());
        // set header
        NetworkExecutor.getInstance().putHeader(
            "X-Param-channel-cv",
            apiInfo.getChannelVersion());
        NetworkExecutor.getInstance().putHeader(
            "X-Param-channel",
            apiInfo.getChannel());
    }

    /**
     * Same retry as reInit, but it re-runs splashCreate.
     */
    private void reCreate(final Activity activity) {
        if (activity.isFinishing()) {
            Lgs.e("fail to init, user cancel");
            return;
        }
        NetworkExecutor.getInstance().postToMainDelayed(new Runnable() {
            @Override
            public void run()  {
                if (activity.isFinishing()) {
                    Lgs.e("fail to init, user cancel");
                } else {
                    splashCreate(activity);
                }
            }
        }, 1000);
    }

    @Override
    public void applicationAttach(Application application) {
        // Stored before the early return, so getApplication works even on a repeat call.
        this.application = application;
        // A second attach after a successful one does nothing else.
        if (delegate != null) {
            return;
        }
        ClassLoader classLoader = pluginClassLoader(application);
        // Null here means the implementation class was not found, so the proxy stays without a
        // delegate.
        if (classLoader == null) {
            Lgs.e("cant find class loader");
            return;
        }

        Object obj = null;
        try {
            // Needs a public no-argument constructor; an object that does not implement HubApi
            // leaves delegate null and is reported below.
            obj = classLoader.loadClass("com.netease.yofun.wrapper.PackInApiImpl").newInstance();
            if (obj instanceof HubApi) {
                delegate = (HubApi) obj;
            }
        } catch (Exception e) {
            Lgs.e("applicationAttach fail with reason:", e);
            return;
        }

        // Reached when the loaded object does not implement HubApi.
        if (null == delegate) {
            Lgs.e("applicationAttach fail, can't find class", "com.netease.yofun.wrapper.PackInApiImpl");
            return;
        }

        // set client feature if necessary
        try {
            // Replay happens before the delegate's own applicationAttach; a failure here is only
            // printed, and attach continues.
            Iterator<Map.Entry<String, String>> it1 = clientFeatures.entrySet().iterator();
            while (it1.hasNext()) {
                Map.Entry<String, String> entry = it1.next();
                String k = entry.getKey();
                String v = entry.getValue();
                delegate.setClientFeature(k, v);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        delegate.applicationAttach(application);
        // Registering the proxy sends the delegate's callbacks through the on methods below to the
        // listeners.
        delegate.register(this);
        // The delegate's info replaces the default ApiInfo created with the proxy.
        setApiInfo(delegate.getInfo());
        Lgs.v("done applicationAttach");
    }

    @Override
    public void applicationCreate(Application application) {
        if (delegate != null) {
            delegate.applicationCreate(application);
        }
    }

    @Override
    public Map<String, String> clientFeature() {
        if (delegate != null) {
            return delegate.clientFeature();
        } else {
            // Returns the buffer map itself, not a copy, when no delegate is loaded.
            return clientFeatures;
        }
    }

    @Override
    public Application getApplication() {
        // Fails fast when applicationAttach has not stored an Application yet.
        if (application == null) {
            throw new IllegalArgumentException("init error, please call Api.getInstance().applicationAttach at application attachBaseContext");
        }
        return application;
    }

    @Override
    public ApiInfo getInfo() {
        return apiInfo;
    }

    @Override
    public void init(final Activity activity) {
        // Forced config load. A plugin delegate is initialised whatever the config result;
        // otherwise init needs a 0 result plus both app id and app key, and shows a toast and
        // retries each second on either failure.
        ConfigManager.checkConfig(new ConfigManager.ConfigCallback() {
            @Override
            public void onConfigResult(int errorCode, String desc, ConfigManager.ConfigState state) {
                if (delegate != null && delegate.isPlugin()) {
                    if (delegate != null) {
                        delegate.init(activity);
                    }
                    return;
                }

                if (errorCode != 0) {
                    Toast.makeText(activity,
                            "初始化失败！请检查网络!",
                            Toast.LENGTH_SHORT).show();
                    reInit(activity);
                } else {
                    // 校验app参数
                    if (!state.hasAppCredentials()) {
                        Toast.makeText(activity,
                                "初始化失败！请检查参数配置!",
                                Toast.LENGTH_SHORT).show();
                        reInit(activity);
                    } else {
                        if (delegate != null) {
                            delegate.init(activity);
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean isPlugin() {
        // False without a delegate, which also makes login skip the signature check.
        return delegate != null && delegate.isPlugin();
    }

    @Override
    public void login(final Activity activity) {
        currentActivity = activity;
        // Captured before the asynchronous check; the signature is verified only for a plugin
        // delegate.
        final boolean isPlugin = (delegate != null && delegate.isPlugin());

        ConfigManager.checkSignature(isPlugin, new UserRegistrar.ResultCallback() {
            @Override
            public void onResult(int errorCode, String desc) {
                if (errorCode == 0) {
                    if (delegate != null) {
                        delegate.login(activity);
                    }

                } else {
                    // A blocked login (9006), a bad signature (9007) or a load error is delivered
                    // as a failed login with an empty UserInfo, which takes the main-thread
                    // failure path.
                    onLogin(errorCode, desc, new UserInfo());
                }
            }
        });
    }

    @Override
    public void logout(Activity activity) {
        if (delegate != null) {
            delegate.logout(activity);
        }
    }

    @Override
    public void onInit(int code, String message) {
        // Dispatched synchronously on the calling thread, unlike login failures, logout and pay.
        ArrayList<HubAction> con = getListeners();
        for (HubAction listener : con) {
            if (listener != null) {
                listener.onInit(code, message);
            }
        }
    }

    @Override
    public void onIsShowingSdkUi(boolean b) {
        ArrayList<HubAction> con = getListeners();
        for (HubAction listener : con) {
            if (listener != null) {
                listener.onIsShowingSdkUi(b);
            }
        }
    }

    @Override
    public void onLogin(final int code, final String message, final UserInfo userInfo) {

        // A non-zero code ends the login here: the activity is dropped, and listeners get the
        // result on the main thread from a snapshot taken now.
        if (code != 0) {
            currentActivity = null;
            // 登录失败直接回调登录事件
            final ArrayList<HubAction> snapshot = getListeners();
            NetworkExecutor.getInstance().postToMain(new Runnable() {
                @Override
                public void run() {
                    for (HubAction listener : snapshot) {
                        if (listener != null) {
                            listener.onLogin(code, message, userInfo);
                        }
                    }
                }
            });
            return;
        }

        // 登录成功后刷新config再注册用户
        com.netease.yofun.core.ConfigManager.reloadConfig(
                new com.netease.yofun.core.ConfigManager.ConfigCallback() {
                    @Override
                    public void onConfigResult(int errorCode, String desc,
                            com.netease.yofun.core.ConfigManager.ConfigState state) {
                        // The reload's error code is ignored. Registration runs with the channel
                        // user regardless, and listeners receive the registration result rather
                        // than the channel's original success.
                        com.netease.yofun.core.UserRegistrar.registerUser(
                                userInfo,
                                new com.netease.yofun.core.UserRegistrar.UserCallback() {
                                    @Override
                                    public void onUserResult(int errorCode, String desc, UserInfo userInfo) {
                                        // Called directly on whatever thread delivered the
                                        // registration result, not posted to the main thread.
                                        for (HubAction listener : getListeners()) {
                                            if (listener != null){
                                                listener.onLogin(errorCode, desc, userInfo);
                                            }
                                        }

                                        if (errorCode == 0) {
                                            currentActivity = null;
                                        } else {
                                            // Success clears the activity at once; after a failed
                                            // registration it is kept 400 ms longer before being
                                            // cleared on its main looper.
                                            if (currentActivity != null) {
                                                Handler mainHandler = new Handler(currentActivity.getMainLooper());
                                                mainHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        currentActivity = null;
                                                    }
                                                }, 400);
                                            }
                                        }
                                    }
                                });
                    }
                });
    }

    @Override
    public void onLogout(final int code) {
        // The snapshot is taken now, so a listener registered before the post runs will not be
        // called.
        final ArrayList<HubAction> snapshot = getListeners();
        NetworkExecutor.getInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                for (HubAction listener : snapshot) {
                    if (listener != null) {
                        listener.onLogout(code);
                    }
                }
            }
        });
    }

    @Override
    public void onPay(final int code, final String message, final PayInfo payInfo) {
        // Same snapshot-then-post pattern as onLogout; errors raised by pay also arrive here.
        final ArrayList<HubAction> snapshot = getListeners();
        NetworkExecutor.getInstance().postToMain(new Runnable() {
            @Override
            public void run() {
                for (HubAction listener : snapshot) {
                    if (listener != null) {
                        listener.onPay(code, message, payInfo);
                    }
                }
            }
        });
    }

    @Override
    public void onQuit(boolean b) {
        // Synchronous on the caller's thread, like onInit, onIsShowingSdkUi and onSplash.
        ArrayList<HubAction> snapshot = getListeners();
        for (HubAction listener : snapshot) {
            if (listener != null) {
                listener.onQuit(b);
            }
        }
    }

    @Override
    public void onSplash() {
        ArrayList<HubAction> snapshot = getListeners();
        for (HubAction listener : snapshot) {
            if (listener != null) {
                listener.onSplash();
            }
        }
    }

    @Override
    public void pay(final Activity activity, final PayInfo payInfo) {
        // Loads without forcing; a 9006 from blocked payment or any load error is reported as a
        // failed pay with an empty PayInfo.
        ConfigManager.checkLoginAllowed(new UserRegistrar.ResultCallback() {
            @Override
            public void onResult(int errorCode, String desc) {
                if (errorCode == 0) {
                    // With no delegate, a passing check silently does nothing.
                    if (delegate != null) {
                        delegate.pay(activity, payInfo);
                    }
                } else {
                    onPay(errorCode, desc, new PayInfo());
                }
            }
        });
    }

    @Override
    public void quit(Activity activity) {
        if (delegate != null) {
            delegate.quit(activity);
        }
    }

    @Override
    public void register(HubAction listener) {
        synchronized (this) {
            // HashSet ignores a duplicate registration, so each listener gets one call per event.
            listeners.add(listener);
        }
    }

    @Override
    public void setClientFeature(String key, String value) {
        // Without a delegate the value is buffered, and a later applicationAttach replays it.
        if (delegate != null) {
            delegate.setClientFeature(key, value);
        } else {
            clientFeatures.put(key, value);
        }
    }

    @Override
    public void setDebugMode(boolean enable) {
        // Logging mode is set even when no delegate is loaded.
        Lgs.setDebug(enable);
        if (delegate != null) {
            delegate.setDebugMode(enable);
        }
    }

    @Override
    public void splashCreate(final Activity activity) {
        // Mirrors init: plugin delegates bypass the checks, and others need a 0 result and app
        // credentials or retry through reCreate.
        ConfigManager.checkConfig(new ConfigManager.ConfigCallback() {
            @Override
            public void onConfigResult(int errorCode, String desc, ConfigManager.ConfigState state) {
                if (delegate != null && delegate.isPlugin()) {
                    if (delegate != null) {
                        delegate.splashCreate(activity);
                    }
                    return;
                }

                if (errorCode != 0) {
                    Toast.makeText(activity,
                            "初始化失败！请检查网络!",
                            Toast.LENGTH_SHORT).show();
                    reCreate(activity);
                } else {
                    if (!state.hasAppCredentials()) {
                        // 校验app参数
                        Toast.makeText(activity,
                                "初始化失败！请检查参数配置!",
                                Toast.LENGTH_SHORT).show();
                        reCreate(activity);
                    } else {
                        if (delegate != null) {
                            delegate.splashCreate(activity);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void unregister(HubAction listener) {
        synchronized (this) {
            listeners.remove(listener);
        }
    }

    @Override
    public void uploadGameEventInfo(final Activity activity, final GameEventInfo eventInfo) {

        // When the config cannot be loaded, the event is dropped without any callback.
        ConfigManager.ensureConfigured(new UserRegistrar.ResultCallback() {
            @Override
            public void onResult(int errorCode, String desc) {
                if (errorCode == 0) {
                    if (delegate != null) {
                        delegate.uploadGameEventInfo(activity, eventInfo);
                    }
                }
            }
        });
    }

}
