/*
 * Adapts the MuMu channel SDK (MuMuApi) to the hub's HubApi interface. It also acts as a
 * HubAction, rebroadcasting each SDK outcome to the listeners kept in mListeners. Initialization
 * reads the app id and key from the shared preferences file netease_yofun_s_config and sets mReady
 * from the SDK's init result; pay and login refuse to run until mReady is true. Payment takes two
 * steps: a signed Post creates a server-side order, and the MuMuPayResponse it returns drives
 * MuMuApi.pay. SDK result codes, login sources and logout codes are translated into the hub's
 * numeric codes before listeners see them.
 */
package com.netease.yofun.wrapper;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.obbedex.services.external.MuMuApi;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuInitCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;
import com.netease.yofun.external.Api;
import com.netease.yofun.external.GameEventInfo;
import com.netease.yofun.external.HubAction;
import com.netease.yofun.external.HubApi;
import com.netease.yofun.external.Lgs;
import com.netease.yofun.external.data.ApiInfo;
import com.netease.yofun.external.data.PayInfo;
import com.netease.yofun.external.data.UserInfo;
import com.netease.yofun.network.ServerUrl;
import com.netease.yofun.network.request.Fail;
import com.netease.yofun.network.request.Post;
import com.netease.yofun.network.request.Success;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * Implements HubAction so its own on* methods serve as fan-out points; each one forwards to every
 * registered non-null listener.
 */
public class PackInApiImpl implements HubApi, HubAction {
    /**
     * Set only by innerInit's callbacks: true after onSuccess, false after onFailed. It is
     * volatile so a write from an SDK callback thread is seen by later pay or login calls made on
     * another thread.
     */
    private volatile boolean mReady = false;
    /**
     * A HashSet, so registering the same listener twice keeps one entry, and delivery order
     * follows set iteration, not registration order.
     */
    private final HashSet<HubAction> mListeners = new HashSet<>();
    /**
     * A single shared lifecycle callback instance, which is what lets splashCreate unregister and
     * re-register it without ever holding two registrations.
     */
    private final Application.ActivityLifecycleCallbacks mLife = new ActivityLifecycleCallbacksAdapter();


    @Override
    public void applicationAttach(Application app) {
        Lgs.v("applicationAttach", app);
    }

    @Override
    public void applicationCreate(Application application) {
        Lgs.d("applicationCreate", application);
    }

    @Override
    public void splashCreate(final Activity activity) {
        // The splash step is passed as afterInit, so it runs only after init succeeds; on failure
        // afterInit is never called and onSplash is never broadcast.
        innerInit(activity, new Runnable() {
            @Override
            public void run() {
                // Posted on the activity's main looper, so onSplash fires on the UI thread about
                // 1000 ms after init success. It is skipped if the splash activity is already
                // finishing by then.
                Handler handle = new Handler(activity.getMainLooper());

                handle.postDelayed(new Runnable() {
                    public void run() {
                        if (!activity.isFinishing()) {
                            onSplash();
                        }
                    }
                }, 1000);
            }
        });
        // Unregistering first means repeated splashCreate calls leave exactly one registration.
        // From then on, each later qualifying activity creation re-runs MuMuApi init through
        // ActivityLifecycleCallbacksAdapter.
        activity.getApplication().unregisterActivityLifecycleCallbacks(mLife);
        activity.getApplication().registerActivityLifecycleCallbacks(mLife);
    }

    @Override
    public void init(Activity activity) {
        // Shares innerInit but has no follow-up step and does not register the lifecycle
        // callbacks.
        innerInit(activity, null);
    }

    private void innerInit(final Activity activity, final Runnable afterInit) {
        Lgs.d("innerInit", activity);
        // The file name and keys must match those read in ActivityLifecycleCallbacksAdapter. A
        // missing key yields an empty string, which is passed to the SDK as is.
        SharedPreferences sp = activity.getSharedPreferences("netease_yofun_s_config", Context.MODE_PRIVATE);
        String appId = sp.getString("netease_yofun_s_app_id", "");
        String appKey = sp.getString("netease_yofun_s_app_key", "");
        // The channel key is set before init on both init paths.
        MuMuApi.setYofunChannel(activity, BuildConfig.channelKey);
        MuMuApi.getInstance().init(activity, appId, appKey, false, new MuMuInitCallback() {
            @Override
            public void onSuccess() {
                mReady = true;
                // Listeners get the init result as code 0 on success or 9101 on failure, with an
                // empty message in both cases.
                onInit(0, "");

                if (afterInit != null) {
                    afterInit.run();
                }
            }

            @Override
            public void onFailed() {
                // Clearing the flag means a later failed re-init through innerInit blocks pay and
                // login even after an earlier success.
                mReady = false;
                onInit(9101, "");
            }

            @Override
            public void onPrivacyResult(boolean isConfirm) {
                // Declining the privacy prompt is handled like a confirmed quit: listeners get
                // onQuit(true), the global callback is cleared, then the SDK exits.
                if (!isConfirm) {
                    onQuit(true);
                    MuMuApi.getInstance().setMuMuGlobalEventCallback(null);
                    MuMuApi.getInstance().exit();
                }
            }
        });
        // Set on every innerInit call, whatever the init outcome turns out to be.
        MuMuApi.getInstance().setMuMuGlobalEventCallback(new MuMuGlobalEventCallback() {
            @Override
            public void onLogout(int i) {
                // SDK logout codes are translated by convertLogoutCode; for example 203 becomes
                // 9153.
                PackInApiImpl.this.onLogout(convertLogoutCode(i));
            }

            @Override
            public void isShowingSdkUI(boolean b) {
                // The same fan-out as onIsShowingSdkUi, written inline.
                for (HubAction listener : mListeners) {
                    if (listener != null) {
                        listener.onIsShowingSdkUi(b);
                    }
                }
            }
        });
    }

    @Override
    public void pay(final Activity activity, final PayInfo info) {
        Lgs.d("pay", activity, info);
        // Without a successful init, listeners get 9002 at once and no order request is sent.
        if (!mReady) {
            Lgs.e(new IllegalArgumentException("please call init first"));
            onPay(9002, "please call init first", info);
            return;
        }

        final ApiInfo globalInfo = Api.getInstance().getInfo();
        final Map<String, Object> map = new HashMap<>();
        // Goods fields are nested under goods_info rather than placed at the top level of the
        // request body.
        final Map<String, Object> goods = new HashMap<>();

        map.put("user_id", globalInfo.getHubUid());
        map.put("channel_token", globalInfo.getChannelToken());
        map.put("game_order_id", info.getGameOrderId());
        map.put("order_price", info.getOrderPrice());
        map.put("actual_price", info.getActualPrice());
        map.put("currency", info.getCurrency());
        map.put("reserved", info.getReserved());
        map.put("notify_url", info.getNotifyUrl());

        goods.put("goods_id", info.getGoodsId());
        goods.put("goods_name", info.getGoodsName());
        goods.put("goods_count", info.getGoodsCount());
        goods.put("goods_price", info.getGoodsPrice());
        map.put("goods_info", goods);

        new Post<MuMuPayResponse>(
                ServerUrl.getCreateOrderUrl()
        ) {
            {
                // Instance initializer of the anonymous Post subclass; it sets signing, the
                // request body and both callbacks before send() runs.
                mSign = true;
                mContent = map;
                mSuccess = new Success<MuMuPayResponse>() {

                    @Override
                    public void onSuccess(MuMuPayResponse data) {
                        // The SDK charges with server-returned values, not the caller's PayInfo.
                        // actualPrice in fen becomes a decimal string; for example 1990 becomes
                        // "19.9" and 100 becomes "1.0".
                        MuMuApi.getInstance().pay(
                                activity,
                                data.getAppOrderId(),
                                data.getProductId(),
                                data.getProductName(),
                                String.valueOf(data.getActualPrice() / 100.0),
                                data.getCallbackUrl(),
                                "",
                                "",
                                "",
                                new MuMuPayCallback() {
                                    @Override
                                    public void onFinished(int payCode) {
                                        Lgs.d("MuMu Pay Code " + payCode);
                                        // SDK pay codes map as follows: 0 to 0, 1 and 2 to 9002,
                                        // and 3 to 9000. Any other code broadcasts nothing, so
                                        // listeners get no onPay for it.
                                        switch (payCode) {
                                            case 0:
                                                PackInApiImpl.this.onPay(0, "", info);
                                                break;
                                            case 1:
                                                PackInApiImpl.this.onPay(9002, "", info);
                                                break;
                                            case 2:
                                                PackInApiImpl.this.onPay(9002, "", info);
                                                break;
                                            case 3:
                                                PackInApiImpl.this.onPay(9000, "", info);
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                });
                    }
                };
                mFail = new Fail() {
                    @Override
                    public void onFail(int code, String reason) {
                        // Order-creation failures keep codes 9002, 9003, 9004 and 9006 and
                        // collapse every other code to 9000; for example 500 becomes 9000 while
                        // 9004 passes through. The reason text is forwarded unchanged.
                        if (code != 9002 && code != 9003 && code != 9004 && code != 9006)
                            code = 9000;
                        PackInApiImpl.this.onPay(code, reason, info);
                    }
                };
            }
        }.send();
    }

    @Override
    public void login(Activity activity) {
        Lgs.e("login", activity);
        // The same ready guard as pay; listeners get 9002 with an empty UserInfo.
        if (!mReady) {
            Lgs.e(new IllegalArgumentException("please call init first"));
            onLogin(9002, "please call init first", new UserInfo());
            return;
        }
        MuMuApi.getInstance().login(
                activity,
                new MuMuLoginCallback() {

                    @Override
                    public void onEvent(MuMuLoginInfo info) {
                        // UserInfo is filled before the code is checked, so failure broadcasts
                        // also carry whatever uid, token and nickname the SDK supplied.
                        UserInfo user = new UserInfo();
                        user.setUid(info.getUid());
                        user.setToken(info.getGameUserToken());
                        user.setNickName(info.getNickName());
                        // Login sources are translated by convertLoginSource; for example 102
                        // becomes 9162.
                        user.setSource(convertLoginSource(info.getSource()));

                        // Code 0 maps to 0, 1 to 9002 and 2 to 9000. Any other code produces no
                        // onLogin broadcast.
                        switch (info.getCode()) {
                            case 0: {
                                onLogin(0, info.getMsg(), user);
                                break;
                            }
                            case 1: {
                                onLogin(9002, info.getMsg(), user);
                                break;
                            }
                            case 2: {
                                onLogin(9000, info.getMsg(), user);
                                break;
                            }
                            default:
                                break;
                        }

                    }
                });
    }

    @Override
    public void quit(Activity activity) {
        Lgs.d("quit", activity);
        MuMuApi.getInstance().quit(
                activity,
                new MuMuQuitCallback() {

                    @Override
                    public void onConfirm() {
                        // Listeners are told first, then the global callback is cleared before
                        // exit(); this is the same sequence used when the privacy prompt is
                        // declined.
                        onQuit(true);
                        MuMuApi.getInstance().setMuMuGlobalEventCallback(null);
                        MuMuApi.getInstance().exit();
                    }

                    @Override
                    public void onCancel() {
                        onQuit(false);
                    }
                });
    }


    @Override
    public void logout(Activity activity) {
        Lgs.d("logout", activity);
        // Nothing is broadcast here; onLogout listeners are called only from the global event
        // callback.
        MuMuApi.getInstance().logout(activity);
    }

    @Override
    public ApiInfo getInfo() {
        // A fresh ApiInfo carrying only the channel name and version from BuildConfig; other
        // fields keep their defaults.
        ApiInfo info = new ApiInfo();
        info.setChannel(BuildConfig.channelKey);
        info.setChannelVersion(BuildConfig.channelVerson);
        return info;
    }

    @Override
    public Application getApplication() {
        return null;
    }

    @Override
    public void register(HubAction callback) {
        // A null callback is stored like any other, and broadcasts skip null entries.
        mListeners.add(callback);
    }

    @Override
    public void unregister(HubAction callback) {
        mListeners.remove(callback);
    }

    @Override
    public void setDebugMode(boolean debug) {
    }

    @Override
    public boolean isPlugin() {
        return false;
    }

    /**
     * Fan-out pattern shared by every on* method below: call the same method on each non-null
     * listener, in set iteration order.
     */
    @Override
    public void onInit(int code, String msg) {
        for (HubAction i : mListeners) {
            if (i != null) {
                i.onInit(code, msg);
            }
        }
    }

    @Override
    public void onSplash() {
        for (HubAction i : mListeners) {
            if (i != null) {
                i.onSplash();
            }
        }
    }

    @Override
    public void onLogin(int code, String msg, UserInfo userInfo) {
        for (HubAction i : mListeners) {
            if (i != null) {
                i.onLogin(code, msg, userInfo);
            }
        }
    }

    @Override
    public void onPay(int code, String msg, PayInfo payInfo) {
        for (HubAction i : mListeners) {
            if (i != null) {
                i.onPay(code, msg, payInfo);
            }
        }
    }

    @Override
    public void onLogout(int code) {
        for (HubAction i : mListeners) {
            if (i != null) {
                i.onLogout(code);
            }
        }
    }

    @Override
    public void onQuit(boolean exist) {
        for (HubAction i : mListeners) {
            if (i != null) {
                i.onQuit(exist);
            }
        }
    }

    @Override
    public void onIsShowingSdkUi(boolean isShow) {
        for (HubAction i : mListeners) {
            if (i != null) {
                i.onIsShowingSdkUi(isShow);
            }
        }
    }

    @Override
    public void uploadGameEventInfo(Activity activity, GameEventInfo eventInfo) {
        // Returns silently if the activity, the event info or its event type is missing; nothing
        // is uploaded.
        if (null == activity || null == eventInfo
                || eventInfo.getEventType() == null) {
            return;
        }

        String eventType;
        // Only three game event types have their own analytics value; every other type is sent as
        // role_report.
        switch (eventInfo.getEventType()) {
            case ROLE_UPGRADE:
                eventType = MuMuAnalysis.ROLE_UPGRADE;
                break;
            case LOGIN_SUCCESS:
                eventType = MuMuAnalysis.ROLE_LOGIN_SUCCESS;
                break;
            case ROLE_CREATE_SUCCESS:
                eventType = MuMuAnalysis.ROLE_CREATE_SUCCESS;
                break;
            default:
                eventType = MuMuAnalysis.ROLE_REPORT;
                break;
        }
        HashMap<String, Object> dataMap = new HashMap<>();
        Map<String, String> extraMap = eventInfo.getExtraData();
        if (null != extraMap) {
            // Extra-data keys get the extra_ prefix, so key "guild" is sent as "extra_guild". None
            // of the fixed keys written below starts with extra_, so the two groups cannot
            // collide.
            for (String key : extraMap.keySet())
                dataMap.put(MuMuAnalysis.Key.EXTRA_DATA + key, extraMap.get(key));
        }
        // The chosen event type is stored under both type and event_type.
        dataMap.put(MuMuAnalysis.Key.TYPE, eventType);
        dataMap.put(MuMuAnalysis.Key.EVENT_TYPE, eventType);
        dataMap.put(MuMuAnalysis.Key.ROLE_ID, eventInfo.getRoleId());
        dataMap.put(MuMuAnalysis.Key.ROLE_NAME, eventInfo.getRoleName());
        dataMap.put(MuMuAnalysis.Key.ROLE_LEVEL, eventInfo.getRoleLevel());
        dataMap.put(MuMuAnalysis.Key.SERVER_ID, eventInfo.getServerId());
        dataMap.put(MuMuAnalysis.Key.SERVER_NAME, eventInfo.getServerName());
        dataMap.put(MuMuAnalysis.Key.ROLE_TYPE, eventInfo.getRoleType());
        dataMap.put(MuMuAnalysis.Key.PARTY_NAME, eventInfo.getPartyName());
        dataMap.put(MuMuAnalysis.Key.POWER_NUM, eventInfo.getPowerNum());
        dataMap.put(MuMuAnalysis.Key.GAME_VIP_LEVEL, eventInfo.getGameVipLevel());
        dataMap.put(MuMuAnalysis.Key.GAME_MONEY, eventInfo.getGameMoney());

        MuMuApi.getInstance().uploadGameEvent(activity, dataMap);
    }


    @Override
    public Map<String, String> clientFeature() {
        // Both client-feature methods pass straight through to the SDK.
        return MuMuApi.getInstance().clientFeature();
    }

    @Override
    public void setClientFeature(String key, String val) {
        MuMuApi.getInstance().setClientFeature(key, val);
    }

    /**
     * Maps SDK logout codes 201 to 205 onto 9151 to 9155 in order; any other code, including 0 or
     * a negative value, becomes the generic 9150.
     */
    private static int convertLogoutCode(int code) {
        switch (code) {
            case 201:
                return 9151;
            case 202:
                return 9152;
            case 203:
                return 9153;
            case 204:
                return 9154;
            case 205:
                return 9155;
            default:
                return 9150;
        }
    }


    /**
     * Maps login sources 101 to 103 onto 9161 to 9163; any other value becomes 9160.
     */
    private static int convertLoginSource(int source) {
        switch (source) {
            case 101:
                return 9161;
            case 102:
                return 9162;
            case 103:
                return 9163;
            default:
                return 9160;
        }
    }

    /**
     * Re-runs SDK init for each newly created host activity, using a callback that ignores the
     * result. Being static, it cannot touch mReady or the listeners.
     */
    private static class ActivityLifecycleCallbacksAdapter implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Skips finishing activities and any activity whose class name starts with the plugin,
            // Alipay or SDK package prefixes. The SDK's own screens therefore do not trigger
            // another init.
            if (activity.isFinishing())
                return;
            String clazz = activity.getClass().getName();
            if (TextUtils.isEmpty(clazz) ||
                    clazz.startsWith("com.netease.yofun.plugin") ||
                    clazz.startsWith("com.alipay.sdk.app") ||
                    clazz.startsWith("com.obbedex.services")) {
                return;
            }
            // Reads the same preference file and keys as innerInit; the two must change together.
            SharedPreferences sp = activity.getSharedPreferences("netease_yofun_s_config", Context.MODE_PRIVATE);
            String appId = sp.getString("netease_yofun_s_app_id", "");
            String appKey = sp.getString("netease_yofun_s_app_key", "");
            MuMuApi.setYofunChannel(activity, BuildConfig.channelKey);
            MuMuApi.getInstance().init(activity, appId, appKey, false, new MuMuInitCallbackAdapter());
        }

        /**
         * The remaining lifecycle hooks do nothing.
         */
        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }

    /**
     * A MuMuInitCallback that does nothing, used where the init outcome is not needed, as in
     * onActivityCreated.
     */
    public static class MuMuInitCallbackAdapter implements MuMuInitCallback {

        @Override
        public void onSuccess() {

        }

        @Override
        public void onFailed() {

        }

        @Override
        public void onPrivacyResult(boolean b) {

        }
    }
}
