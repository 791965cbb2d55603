package com.obbedex.services.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.obbedex.services.cloudphone.CloudPhoneChannel;
import com.obbedex.services.cloudphone.CloudPhoneManager;
import com.obbedex.services.core.lifecycle.LifecycleViewStack;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.MuMuApiInterface;
import com.obbedex.services.external.MuMuGameEventType;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuInitCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;
import com.obbedex.services.external.WebPrivacyResultCallback;
import com.obbedex.services.external.hex.AnalyticsEvents;
import com.obbedex.services.external.hex.AppContextHolder;
import com.obbedex.services.external.hex.ChannelListCallback;
import com.obbedex.services.external.hex.BaseResponse;
import com.obbedex.services.external.hex.DialogPresenter;
import com.obbedex.services.external.hex.EventReporter;
import com.obbedex.services.external.hex.FCountTracker;
import com.obbedex.services.external.hex.HttpApi;
import com.obbedex.services.external.hex.InitConfig;
import com.obbedex.services.external.hex.LaunchManager;
import com.obbedex.services.external.hex.Logger2;
import com.obbedex.services.external.hex.PayChannel;
import com.obbedex.services.external.hex.LoginHelper;
import com.obbedex.services.external.hex.PrivacyPolicy;
import com.obbedex.services.external.hex.ResourceHelper;
import com.obbedex.services.external.hex.ResultCallback2;
import com.obbedex.services.external.hex.ScreenTimeManager;
import com.obbedex.services.external.hex.SdkFacade;
import com.obbedex.services.external.hex.SdkPrefs;
import com.obbedex.services.external.hex.ServiceConfigHelper;
import com.obbedex.services.external.hex.SessionTimer;
import com.obbedex.services.external.hex.ShareLoginManager;
import com.obbedex.services.external.hex.StatusResponse;
import com.obbedex.services.external.hex.UpgradeApi;
import com.obbedex.services.external.hex.UserSessionManager;
import com.obbedex.services.external.hex.WebViewPool;
import com.obbedex.services.external.hex.WorkServiceHandler;
import com.obbedex.services.util.ApiResponseCallback;
import com.obbedex.services.view.FloatingBallManager;
import com.obbedex.services.util.ChannelReader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * MuMu SDK 本地实现：MuMuApi 经 MuMuApiProxy 调到这里。
 */
public class MuMuApiImpl implements MuMuApiInterface {
    private static final String TAG = "MuMuApiImpl";

    private static Application sApplication;
    private static final LifecycleViewStack sStack = new LifecycleViewStack();

    private final MuMuApiCallbackHandler mHandler = new MuMuApiCallbackHandler();
    private final Map<String, String> mClientFeature = new HashMap<String, String>();
    private MuMuLoginCallback mLoginCallback;
    private Activity mGameActivity;
    private SessionTimer mOnlineCounter;
    private volatile boolean mInitSuccess = false;
    private volatile boolean mExited = false;
    private long mPrivacyTime;

    private MuMuApiImpl() {
    }

    public static MuMuApiImpl getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static void setApplication(Application application) {
        if (application != null) {
            sApplication = application;
        }
    }

    public static LifecycleViewStack getStack() {
        return sStack;
    }

    public MuMuApiCallbackHandler getHandler() {
        return mHandler;
    }

    public boolean hasInitSuccess() {
        return mInitSuccess;
    }

    public boolean isExited() {
        return mExited;
    }

    /**
     * 本地 SDK 不属于共享 SDK
     */
    public boolean belongSharedSdk() {
        return false;
    }

    public SessionTimer getOnlineCounter() {
        return mOnlineCounter;
    }

    /**
     * 把 get_web_token 得到的 cookie 写入 WebView
     */
    public void syncCookie(Context context, String domain, ArrayList<String> cookies) {
        if (TextUtils.isEmpty(domain) || cookies == null) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        for (String cookie : cookies) {
            cookieManager.setCookie(domain, cookie);
        }
        cookieManager.flush();
    }

    @Override
    public Map<String, String> clientFeature() {
        return mClientFeature;
    }

    @Override
    public void exit() {
        Logger2.d(TAG, "exit");
        mExited = true;
        FloatingBallManager.getInstance().hide();
        AppContextHolder.getInstance().destroy(true);
        AnalyticsEvents.destroyAnalytics();
        getStack().destroy();
        CloudPhoneManager.getInstance().destroy();
        CloudPhoneChannel.getInstance().destroy();
        mHandler.destroy();
    }

    @Override
    public void init(Activity activity, MuMuInitCallback callback) {
        setApplication(activity.getApplication());
        init(activity, UserSessionManager.getAppId(), UserSessionManager.getAppKey(), UserSessionManager.isDebugService(), callback);
    }

    /**
     * 参数实际为 (appId, appKey, debugService)
     */
    @Override
    public void init(Activity activity, String appId, String appKey, boolean debugService, final MuMuInitCallback callback) {
        Logger2.d(TAG, "init", appId, debugService);
        mExited = false;
        setApplication(activity.getApplication());
        ResourceHelper.init(activity.getApplication());
        UserSessionManager.saveSettings(debugService, appId, appKey);
        CloudPhoneManager.getInstance().init(activity);
        CloudPhoneChannel.getInstance().init(activity);
        SdkFacade.getInstance().startWithInfo(activity, new InitConfig(matrixHost(activity), appId, appKey,
                ChannelReader.getChannel(activity), UserSessionManager.getSdkVersion()), new ChannelListCallback() {
            @Override
            public void initCallBack(int code, String msg, PayChannel[] channels) {
                Logger2.d(TAG, "pay channels init", code, msg);
            }
        });
        AnalyticsEvents.reportLogin(appId, ChannelReader.getChannel(activity), debugService, false);
        FCountTracker.getInstance().setup(activity);
        FCountTracker.getInstance().enable(true);
        AppContextHolder.getInstance().setActivity(activity);
        ScreenTimeManager.controller.init(appKey, activity);
        WorkServiceHandler.startReportTimer();
        getStack().attachActivity(activity);
        ShareLoginManager.INSTANCE.init(activity);
        mHandler.register(new WebPrivacyResultCallback() {
            @Override
            public void onConform(String jsonStr) {
                SdkPrefs.saveLastPrivacyDialogTime(mPrivacyTime);
                callback.onPrivacyResult(true);
            }

            @Override
            public void onReject(String jsonStr) {
                callback.onPrivacyResult(false);
            }
        });
        LoginHelper.ensureDeviceId(activity, new LoginHelper.ReadyCallback() {
            @Override
            public void onReady(String deviceId) {
                mInitSuccess = true;
                callback.onSuccess();
                showPrivacyIfUpdated(activity);
                UpgradeApi.MANAGER.checkUpgrade(activity, new UpgradeApi.UpgradeHandler() {
                    @Override
                    public void onHandle(StatusResponse statusResponse) {
                        DialogPresenter.openData(activity, statusResponse);
                    }
                });
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                Logger2.w(TAG, "init failed", errorCode, errorMsg);
                callback.onFailed();
            }
        });
    }

    /**
     * 用户协议有更新（update_time 晚于上次同意的）时显示隐私页
     */
    private void showPrivacyIfUpdated(final Activity activity) {
        HttpApi.getInstance().fetchUserAgreementConfig(new ApiResponseCallback<PrivacyPolicy>(activity) {
            @Override
            public void onSuccess(PrivacyPolicy policy) {
                if (policy != null && !TextUtils.isEmpty(policy.content) && policy.lastShowTime > SdkPrefs.getLastPrivacyDialogTime()) {
                    mPrivacyTime = policy.lastShowTime;
                    LaunchManager.launchPrivacy(activity, policy.content);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Logger2.w(TAG, "user_agreement/config failed", errorCode, errorMsg);
            }
        });
    }

    /**
     * matrix 支付服务器地址：manifest meta-data MATRIX_PAY_HOST
     */
    private static String matrixHost(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String host = metaData != null ? metaData.getString("MATRIX_PAY_HOST") : null;
            if (!TextUtils.isEmpty(host)) {
                return host;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger2.logException(e);
        }
        return "pay.matrix.example";
    }

    /**
     * 登录成功：开始心跳、防沉迷计时、同步服务配置，统计记下用户
     */
    void onLoginSuccess(MuMuLoginInfo info) {
        AppContextHolder.getInstance().start(info.getUid(), info.getGameUserToken());
        ScreenTimeManager.controller.onLogin(info);
        ServiceConfigHelper.syncConfig(AppContextHolder.getInstance().activity, null);
        FCountTracker.getInstance().setUserId(info.getUid());
        FloatingBallManager.getInstance().show4(mGameActivity);
        FloatingBallManager.getInstance().fetchUserInfo(getStack().getRootActivity());
    }

    @Override
    public void kill() {
        exit();
        Process.killProcess(Process.myPid());
    }

    @Override
    public void login(Activity activity, MuMuLoginCallback callback) {
        mLoginCallback = callback;
        mGameActivity = activity;
        mHandler.register(callback);
        LoginHelper.login(activity);
    }

    @Override
    public void logout(Activity activity) {
        realLogout(activity, MuMuGlobalEventCallback.MUMU_LOGOUT_SDK_API_CALLED);
    }

    /**
     * 退出登录，code 见 MuMuGlobalEventCallback (201 接口调用, 203 切换账号, 204 用户中心退出)
     */
    public void realLogout(Activity activity, int code) {
        HttpApi.getInstance().logout(new ResultCallback2<BaseResponse>() {
            @Override
            public void onFinish(BaseResponse result) {
                Logger2.d(TAG, "log_out", result == null ? null : result.getCode());
            }

            @Override
            public void onException(Exception e) {
                Logger2.logException(e);
            }
        });
        LoginInfo loginInfo = UserSessionManager.getInstance().getValidLogin();
        if (loginInfo != null) {
            loginInfo.setLogin(false);
            EventReporter.onLogout();
            loginInfo.setToken(null);
            loginInfo.setPlatformToken(null);
            loginInfo.setGameToken(null);
            UserSessionManager.getInstance().storeLogin(loginInfo);
        }
        FloatingBallManager.getInstance().hide();
        AppContextHolder.getInstance().destroy(false);
        AnalyticsEvents.resetAccount();
        mHandler.onLogout(code);
    }

    /**
     * 参数实际为 (appOrderId, productId, productName, price, callbackUrl, customData, serverId, roleId)
     */
    @Override
    public void pay(Activity activity, String orderId, String productId, String productName, String price, String callbackUrl, String customData, String serverId, String roleId, MuMuPayCallback callback) {
        mHandler.register(callback);
        LaunchManager.launchPay(activity, orderId, productId, productName, price, callbackUrl, customData, serverId, roleId, 1);
    }

    @Override
    public void quit(Activity activity, MuMuQuitCallback callback) {
        mHandler.register(callback);
        LaunchManager.launchExit(activity);
    }

    /**
     * 登录回调只投递一次，重新登记上次的登录回调（切换账号、重新登录）
     */
    @Override
    public void registerLoginCallback() {
        if (mLoginCallback != null) {
            mHandler.register(mLoginCallback);
        }
    }

    @Override
    public void setAllowWebViewPreload(boolean enabled) {
        WebViewPool.setAllowWebViewPreload(enabled);
    }

    @Override
    public void setDebugMode(boolean debugMode) {
        Logger2.setTextLogEnabled(debugMode);
    }

    @Override
    public void setMuMuGlobalEventCallback(MuMuGlobalEventCallback callbackHandler) {
        mHandler.register(callbackHandler);
    }

    @Override
    public void splash(Activity activity) {
        Logger2.d(TAG, "splash: no splash page");
    }

    /**
     * 参数实际为 (roleId, roleName, roleLevel, serverId, serverName, ...)
     */
    @Override
    public void uploadGameEvent(Activity activity, MuMuGameEventType eventType, String roleId, String roleName, long roleLevel, String serverId, String serverName, String roleType, String partyName, long powerNum, long gameVipLevel, long gameMoney) {
        AnalyticsEvents.reportRoleEvent(eventType, getAccountId(), roleId, roleName, roleLevel, serverId, serverName, roleType, partyName, powerNum, gameVipLevel, gameMoney);
    }

    @Override
    public void uploadGameEvent(Activity activity, MuMuGameEventType eventType, String roleId, String roleName, String roleLevel, String serverId, String serverName) {
        AnalyticsEvents.reportRoleEventWithServer(eventType, getAccountId(), roleId, roleName, roleLevel, serverId, serverName);
    }

    @Override
    public void uploadGameEvent(Activity activity, HashMap<String, Object> map) {
        AnalyticsEvents.trackMap(map);
    }

    private static String getAccountId() {
        LoginInfo loginInfo = UserSessionManager.getInstance().getValidLogin();
        return loginInfo == null ? "" : loginInfo.getGameUid();
    }

    private static class InstanceHolder {
        private static final MuMuApiImpl INSTANCE = new MuMuApiImpl();
    }
}
