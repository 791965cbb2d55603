/*
 * Static facade that games call for login, account switching, payment, exit, role reporting and
 * several channel features; most calls forward to the channel plugin from ChannelSdkManager or
 * read flags from Configurationer. Login and the context-taking account switch share a one-second
 * debounce on lastTime and the isLogining lock, and the lock stays set until releaseLoginLock is
 * called. Role and point uploads build a common parameter map from configuration and the current
 * user, then send it to a server URL through a BaseRequest whose callback is bound to a lazily
 * created shared holder. Pay records the order fields into a shared PayInfo2 before reporting the
 * event.
 */
package com.calvevia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvevia.sdk.payinfo.PayInfo2;
import com.calvevia.sdk.api.ApiUrls;
import com.calvevia.sdk.callback.ExitListener;
import com.calvevia.sdk.callback.RealNameCallBack;
import com.calvevia.sdk.callback.ShieldListener;
import com.calvevia.sdk.cancellation.CancellationManager;
import com.calvevia.sdk.config.Configurationer;
import com.calvevia.sdk.role2.RoleManager;
import com.calvevia.sdk.role2.RoleUpdateCallback;
import com.calvevia.sdk.role2.RoleUploader;
import com.calvevia.sdk.forum.ForumMessageResponse;
import com.calvevia.sdk.forum.ForumActivity;
import com.calvevia.sdk.forum.ForumManager;
import com.calvevia.sdk.forum.ForumMarker;
import com.calvevia.sdk.account.RoleGetUploader;
import com.calvevia.sdk.account.DClosure;
import com.calvevia.sdk.account.RoleUpdateHolder;
import com.calvevia.sdk.request.BaseRequest;
import com.calvevia.sdk.log.Logger;
import com.calvevia.sdk.login.LoginManager;
import com.calvevia.sdk.manager.ChannelSdkManager;
import com.calvevia.sdk.manager.GameEventReporter;
import com.calvevia.sdk.net.HttpClient;
import com.calvevia.sdk.net.RequestBase;
import com.calvevia.sdk.net.RequestManager;
import com.calvevia.sdk.net.Utils;
import com.calvevia.sdk.pay.PayManager;
import com.calvevia.sdk.role.AClosure;
import com.calvevia.sdk.role.ShieldManager;
import com.calvevia.sdk.utils.CharUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkFunction {
    private static final int INTERVAL = 1000;
    /**
     * Set when a login or switch is handed to the plugin and cleared only by releaseLoginLock, so
     * until that call every later login and context-taking account switch is rejected; being
     * public and static, it is shared process-wide.
     */
    public static boolean isLogining = false;
    /**
     * Time of the last attempt that passed the time gate, in milliseconds; all debounced entry
     * points share it, so a login right after a switch is also rejected within the window. It
     * starts at zero, so the first call always passes.
     */
    private static long lastTime = 0L;
    private static long currentTime = 0L;
    public static final int LOGIN_ACTION_SWITCH = 1;

    public SdkFunction() {
    }

    /**
     * Two gates run in order: the time gate first, then the lock. Calls rejected by the time gate
     * leave lastTime unchanged, so with an accepted call at 5000 ms, one at 5800 is rejected (800
     * <= 1000) and one at 6001 passes (1001). A call that passes the time gate but hits the lock
     * still moves lastTime forward.
     */
    public static void login(Context context) {
        currentTime = System.currentTimeMillis();
        if (currentTime - lastTime <= 1000L) {
            Logger.debug().i("fast click click login reject");
        } else {
            lastTime = currentTime;
            if (isLogining) {
                Logger.debug().i("is relogin reject");
            } else {
                isLogining = true;
                ChannelSdkManager.getPlugin().login(context);
            }
        }
    }

    /**
     * Uses the top context held by ChannelSdkManager, so it goes through the same debounce and
     * lock.
     */
    public static void login() {
        login(ChannelSdkManager.getInstance().getTopContext());
    }

    /**
     * Same two gates as login(Context), with the action value forwarded to the plugin unchanged.
     */
    public static void login(Context context, int loginAction) {
        currentTime = System.currentTimeMillis();
        if (currentTime - lastTime <= 1000L) {
            Logger.debug().i("fast click login reject");
        } else {
            lastTime = currentTime;
            if (isLogining) {
                Logger.debug().i("is relogin reject");
            } else {
                isLogining = true;
                ChannelSdkManager.getPlugin().login(context, loginAction);
            }
        }
    }

    public static void login(int loginAction) {
        login(ChannelSdkManager.getInstance().getTopContext(), loginAction);
    }

    public static Map<String, Object> getLoginData() {
        return LoginManager.getInstance().getLoginData();
    }

    /**
     * The plugin receives the map before PayManager does, and the shared PayInfo2 is filled after
     * both, each field read with "0" as the fallback argument. reportPay runs only once the fields
     * are set, and a later pay overwrites the previous values.
     */
    public static void pay(Map map) {
        ChannelSdkManager.getPlugin().passPayInfo(map);
        PayManager.getInstance().pay2(map);
        if (PayInfo2.instance == null) {
            PayInfo2.instance = new PayInfo2();
        }

        PayInfo2 payInfo2 = PayInfo2.instance;
        payInfo2.order = PayInfo2.getParam(map, "order", "0");
        payInfo2.amount = PayInfo2.getParam(map, "amount", "0");
        payInfo2.serverId = PayInfo2.getParam(map, "server_id", "0");
        payInfo2.serverName = PayInfo2.getParam(map, "server_name", "0");
        payInfo2.roleId = PayInfo2.getParam(map, "role_id", "0");
        payInfo2.roleName = PayInfo2.getParam(map, "role_name", "0");
        payInfo2.productId = PayInfo2.getParam(map, "product_id", "0");
        payInfo2.productName = PayInfo2.getParam(map, "product_name", "0");
        payInfo2.level = PayInfo2.getParam(map, "level", "0");

        GameEventReporter.reportPay();
    }

    /**
     * When the channel config says the channel handles exit, the listener goes to the plugin;
     * otherwise onConfirm fires at once, so the listener must be non-null in that branch.
     */
    public static void exit(ExitListener listener) {
        if (isChannelExit()) {
            ChannelSdkManager.getPlugin().onExit(listener);
        } else {
            listener.onConfirm();
        }

    }

    /**
     * Shares lastTime and isLogining with login, so a switch within a second of a login attempt is
     * rejected, and the lock must be released before another switch is accepted.
     */
    public static void accountSwitch(Context context) {
        currentTime = System.currentTimeMillis();
        if (currentTime - lastTime <= 1000L) {
            Logger.debug().i("fast click login reject");
        } else {
            lastTime = currentTime;
            if (isLogining) {
                Logger.debug().i("is relogin reject");
            } else {
                isLogining = true;
                ChannelSdkManager.getPlugin().accountSwitch(context);
            }
        }
    }

    /**
     * Goes straight to the plugin, with neither the time gate nor the lock applied, and leaves
     * isLogining as it is.
     */
    public static void accountSwitch() {
        ChannelSdkManager.getPlugin().accountSwitch(ChannelSdkManager.getInstance().getTopContext());
    }

    /**
     * Reads the sdkexit flag from the channel config; exit uses it to choose between the plugin
     * and an immediate confirm.
     */
    public static boolean isChannelExit() {
        return Configurationer.getChannelConf().isSdkexit();
    }

    public static boolean isSupportAccountSwitch() {
        return Configurationer.getChannelConf().isAccountswitch();
    }

    public static void logout() {
        ChannelSdkManager.getPlugin().logout();
    }

    public static Map<String, Object> getIdentity() {
        return ChannelSdkManager.getPlugin().getIdentityInfo();
    }

    public static String getChannelName() {
        return Configurationer.getInstance().getSdkchannel();
    }

    /**
     * Must be called once a login or switch finishes, whether it succeeded or not, or every later
     * debounced call is rejected as a relogin.
     */
    public static void releaseLoginLock() {
        isLogining = false;
    }

    public static void realNameVerify(RealNameCallBack callBack) {
        ChannelSdkManager.getPlugin().verifyRealName(callBack);
    }

    public static void jumpLeisureSubject() {
        ChannelSdkManager.getPlugin().jumpLeisureSubject();
    }

    public static boolean isNeedJump() {
        return ChannelSdkManager.getPlugin().isNeedJump();
    }

    public static void startCustomService() {
        ChannelSdkManager.getPlugin().startCustomService();
    }

    public static void setUnicorn(Activity activity, HashMap<String, String> unicornMap, String buttonTittle) {
        ChannelSdk.getInstance().setUnicorn(activity, unicornMap, buttonTittle);
    }

    /**
     * The activity is added to the CancellationManager list before the page starts. Role name,
     * server name and extend are URI-encoded, while uid, level and ids are appended raw. extend
     * uses optString and never throws, but a missing uid, role_name, level, server_id or
     * server_name key throws JSONException, and the query built up to that point is still passed
     * to start.
     */
    public static void openCancellation(Activity activity, JSONObject userInfo) {
        CancellationManager.getInstance();
        CancellationManager.activities.add(activity);
        StringBuilder sb = new StringBuilder("?uid=");
        try {
            sb.append(userInfo.getString("uid")).append("&");
            sb.append("role_name").append("=").append(Uri.encode(userInfo.getString("role_name"))).append("&");
            sb.append("level").append("=").append(userInfo.getString("level")).append("&");
            sb.append("server_id").append("=").append(userInfo.getString("server_id")).append("&");
            sb.append("server_name").append("=").append(Uri.encode(userInfo.getString("server_name"))).append("&");
            sb.append("game_id").append("=").append(Configurationer.getInstance().getGame_appid()).append("&");
            sb.append("channel").append("=").append(Configurationer.getInstance().getSdkchannel()).append("&");
            sb.append("extend").append("=").append(Uri.encode(userInfo.optString("extend")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CancellationManager.start(activity, sb.toString());
    }

    @Deprecated
    public static String startChatting(Activity context) {
        return ChannelSdk.getInstance().startChatting(context);
    }

    public static String startChatting(Activity context, String username, String pwd, String parameter) {
        return ChannelSdk.getInstance().startChatting(context, username, pwd, parameter);
    }

    public static void startChatWeb(Activity context, String username, String ppwd, String parameter) {
        ChannelSdk.getInstance().startChatWeb(context, username, ppwd, parameter);
    }

    /**
     * The shared RoleUpdateHolder is created on first use and handed to the DClosure callback. The
     * plugin receives the map before the server request is sent, so both see the same keys.
     * channel_sdk_version is left out when the config lookup throws.
     */
    public static void uploadRole(Map roleInfo) {
        if (RoleUpdateHolder.instance == null) {
            RoleUpdateHolder.instance = new RoleUpdateHolder();
        }

        RoleUpdateHolder roleUpdateHolder = RoleUpdateHolder.instance;
        Map<String, Object> params = new HashMap<>();
        params.put("APIVersion", "0.6.0");
        params.put("user_id", ChannelSdkManager.getInstance().getUserInfo().getUid());
        params.put("game_appid", Configurationer.getInstance().getGame_appid());
        params.put("channel_id", Configurationer.getInstance().getChannel_id());
        params.put("sdk_channel", Configurationer.getInstance().getSdkchannel());
        params.put("sdk_version", ChannelSdk.getInstance().getSdkVersion());
        params.put("package_id", Configurationer.getInstance().getPackage_id());
        // Sent as 1 or 0 rather than as a boolean.
        params.put("isdebug", ChannelSdk.getInstance().isDebug() ? 1 : 0);
        params.put("device", "android");

        try {
            params.put("channel_sdk_version", Configurationer.getChannelConf().getValue("channel_sdk_version"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each role field is copied by key from roleInfo into params through CharUtils.safelyPut;
        // this list fixes which caller keys reach the plugin and the server.
        CharUtils.safelyPut(roleInfo, "server_id", params);
        CharUtils.safelyPut(roleInfo, "server_name", params);
        CharUtils.safelyPut(roleInfo, "role_id", params);
        CharUtils.safelyPut(roleInfo, "role_name", params);
        CharUtils.safelyPut(roleInfo, "level", params);
        CharUtils.safelyPut(roleInfo, "balanceid", params);
        CharUtils.safelyPut(roleInfo, "balancename", params);
        CharUtils.safelyPut(roleInfo, "balancenum", params);
        CharUtils.safelyPut(roleInfo, "vip", params);
        CharUtils.safelyPut(roleInfo, "power", params);
        CharUtils.safelyPut(roleInfo, "gender", params);
        CharUtils.safelyPut(roleInfo, "professionid", params);
        CharUtils.safelyPut(roleInfo, "profession", params);
        CharUtils.safelyPut(roleInfo, "turn_level", params);
        CharUtils.safelyPut(roleInfo, "type", params);
        CharUtils.safelyPut(roleInfo, "partyid", params);
        CharUtils.safelyPut(roleInfo, "partyname", params);
        CharUtils.safelyPut(roleInfo, "create_time", params);

        ChannelSdkManager.getPlugin().uploadRole(params);

        BaseRequest<String> request = new RoleGetUploader();
        DClosure callback = new DClosure(roleUpdateHolder);
        request.setUrl(ApiUrls.roleInfoUrl);
        request.send(params, callback);
        // String.valueOf turns a missing type into "null", so the comparison never throws. Only
        // the exact value "create" triggers the create-role event, and it fires after the request
        // has been sent.
        if (String.valueOf(params.get("type")).equals("create")) {
            GameEventReporter.reportCreateRole();
        }

    }

    /**
     * Uses the same common header as uploadRole minus the device key and sends it to the buried
     * point URL, with a callback bound to the shared RoleManager. optString gives an empty string
     * for a missing type, and optJSONObject gives null for missing or non-object data.
     */
    public static void uploadPoint(JSONObject roleInfo) {
        if (RoleManager.instance == null) {
            RoleManager.instance = new RoleManager();
        }

        RoleManager roleManager = RoleManager.instance;
        Map<String, Object> params = new HashMap<>();
        params.put("APIVersion", "0.6.0");
        params.put("user_id", ChannelSdkManager.getInstance().getUserInfo().getUid());
        params.put("game_appid", Configurationer.getInstance().getGame_appid());
        params.put("channel_id", Configurationer.getInstance().getChannel_id());
        params.put("sdk_channel", Configurationer.getInstance().getSdkchannel());
        params.put("sdk_version", ChannelSdk.getInstance().getSdkVersion());
        params.put("package_id", Configurationer.getInstance().getPackage_id());
        params.put("isdebug", ChannelSdk.getInstance().isDebug() ? 1 : 0);

        try {
            params.put("channel_sdk_version", Configurationer.getChannelConf().getValue("channel_sdk_version"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.put("type", roleInfo.optString("type"));
        params.put("data", roleInfo.optJSONObject("data"));
        BaseRequest<String> request = new RoleUploader();
        RoleUpdateCallback callback = new RoleUpdateCallback(roleManager);
        request.setUrl(ApiUrls.buriedPointUrl);
        request.send(params, callback);
    }

    /**
     * The intent names ForumActivity through the application context, but the activity is launched
     * from the given activity.
     */
    @Deprecated
    public static void openForum(Activity context) {
        ForumManager.getInstance();
        Intent intent = new Intent();
        intent.setClass(context.getApplicationContext(), ForumActivity.class);
        context.startActivity(intent);
    }

    /**
     * Posts a form-encoded request with a 5000 ms timeout through RequestManager.
     * CharUtils.getSortString flattens the params, and Utils.signForum signs that string before it
     * is set as the body. The response handler gets both the ForumManager and the caller's marker.
     */
    public static void getBBSNum(ForumMarker marker) {
        ForumManager manager = ForumManager.getInstance();
        RequestBase base = new RequestBase();
        Map<String, Object> params = new HashMap<>();
        params.put("uid", ChannelSdkManager.getInstance().getUserInfo().getUid());
        params.put("token", ChannelSdkManager.getInstance().getUserInfo().getToken());
        params.put("channel_id", Configurationer.getInstance().getChannel_id());
        params.put("appid", Configurationer.getInstance().getGame_appid());
        base.setMethod("POST");
        base.setDataType("application/x-www-form-urlencoded;charset=UTF-8");
        base.setUrlString(ApiUrls.redPointStatusUrl);
        base.setTimeOut(5000);
        base.setParams(Utils.signForum(CharUtils.getSortString(params)));
        ForumMessageResponse callback = new ForumMessageResponse(manager, marker);
        RequestManager.getInstance().excute(new HttpClient(), base, callback);
    }

    /**
     * The listener is stored on the shared ShieldManager, so each call replaces the one set by the
     * previous call. The text is sent under the key text to the sensitive word URL.
     */
    public static void checkShield(String json, ShieldListener listener) {
        if (ShieldManager.instance == null) {
            ShieldManager.instance = new ShieldManager();
        }

        ShieldManager manager = ShieldManager.instance;
        manager.shieldListener = listener;
        Map<String, Object> params = new HashMap<>();
        params.put("text", json);
        // Fully qualified because the simple name RoleUploader already refers to the role2 import;
        // this is the class from the role package.
        BaseRequest<String> request = new com.calvevia.sdk.role.RoleUploader();
        AClosure callback = new AClosure(manager);
        request.setUrl(ApiUrls.sensitiveWordUrl);
        request.send(params, callback);
    }

}
