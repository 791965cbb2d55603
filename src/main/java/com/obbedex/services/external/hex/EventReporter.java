package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.analysis.GameEvents;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * SDK 行为统计：登录、登出、页面展示、二维码、悬浮球等，事件交给 GameEvents 缓存上报
 */
public class EventReporter {
    private static String sUserObfId = "";
    private static long sHeartbeatInterval = 0;

    private static void track(String eventId, HashMap<String, Object> params) {
        params.put("user_obf_id", sUserObfId);
        FCountTracker.getInstance().track(eventId, new JSONObject(params));
        GameEvents.getInstance().trackEventWithParams(eventId, params);
    }

    private static void track(String eventId) {
        track(eventId, new HashMap<String, Object>());
    }

    private static HashMap<String, Object> orderParams(PayContext ctx) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        PayContext.OrderInfo order = ctx == null ? null : ctx.getOrder();
        if (order != null) {
            params.put("sn", order.orderId);
            params.put("product_id", order.productId);
            params.put("price", order.price);
        }
        return params;
    }

    /** 记录当前用户的混淆 id，之后的事件都带上 */
    public static void setUserObfId(String userObfId) {
        sUserObfId = userObfId == null ? "" : userObfId;
    }

    public static void reportUserObfId(String userObfId) {
        setUserObfId(userObfId);
    }

    public static void updateUserObfId(String userObfId) {
        setUserObfId(userObfId);
    }

    /** 页面展示 */
    public static void report(int pageType, String pageName) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("page_type", pageType);
        params.put("page_name", pageName);
        track("sdk_page_view", params);
    }

    public static void reportPageView(int pageType, String pageName) {
        report(pageType, pageName);
    }

    public static void reportShow(int pageType, String pageName) {
        report(pageType, pageName);
    }

    public static void reportError(int pageType, String pageName) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("page_type", pageType);
        params.put("page_name", pageName);
        track("sdk_page_error", params);
    }

    /** 微信二维码登录结果 */
    public static void reportResult(boolean success, int code, String msg) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("success", success);
        params.put("code", code);
        params.put("msg", msg);
        track("sdk_qrcode_result", params);
    }

    public static void reportQrcodeResult(boolean success, int code, String msg) {
        reportResult(success, code, msg);
    }

    public static void reportLogin(String userObfId) {
        setUserObfId(userObfId);
        track("sdk_login");
    }

    public static void reportLoginSuccess() {
        track("sdk_login_success");
    }

    public static void reportLoginComplete() {
        track("sdk_login_complete");
    }

    /** 登出 */
    public static void onLogout() {
        track("sdk_logout");
        sUserObfId = "";
    }

    public static void reportLogout() {
        onLogout();
    }

    public static void flush() {
        onLogout();
    }

    public static void reportBallClick() {
        track("sdk_ball_click");
    }

    public static void reportBindMobile(String userObfId) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("bind_user_obf_id", userObfId);
        track("sdk_bind_mobile", params);
    }

    public static void reportMobile(String mobile) {
        track("sdk_change_mobile");
    }

    /** 心跳间隔（毫秒） */
    public static void updateHeartbeatInterval(long intervalMillis) {
        sHeartbeatInterval = intervalMillis;
    }

    /** 防沉迷：在线时长用完 */
    public static void release() {
        track("sdk_online_time_used_up");
    }

    /** 防沉迷：上报在线时长与剩余分钟 */
    public static void recordDuration(long onlineTime, long remainMinutes) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("online_time", onlineTime);
        params.put("remain_minutes", remainMinutes);
        track("sdk_online_time", params);
    }

    /** 支付结果 */
    public static void showDialog(Activity activity, int code, String msg, boolean flag) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("code", code);
        params.put("msg", msg);
        params.put("flag", flag);
        track("sdk_pay_result", params);
    }

    /** 支付页展示 */
    public static void startPage(Activity activity, PayContext ctx) {
        track("sdk_pay_page", orderParams(ctx));
    }

    public static void openUrl(Activity activity, String url, String name) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("url", url);
        params.put("name", name);
        track("sdk_pay_open_url", params);
    }

    public static void handlePayment(PayContext ctx) {
        track("sdk_pay_retention_request", orderParams(ctx));
    }

    /** 点击支付 */
    public static void submitPayment(PayContext ctx, PayChannel channel, int payType, String payModeName, String coinStatus) {
        HashMap<String, Object> params = orderParams(ctx);
        params.put("pay_channel", String.valueOf(channel));
        params.put("pay_type", payType);
        params.put("pay_mode_name", payModeName);
        params.put("coin_status", coinStatus);
        track("sdk_pay_submit", params);
    }

    public static void setPaymentFlag(PayContext ctx, boolean flag) {
        HashMap<String, Object> params = orderParams(ctx);
        params.put("flag", flag);
        track("sdk_pay_click", params);
    }

    /** 支付挽留：展示 / 接受 / 取消 */
    public static void registerCallback(RetentionInfo info) {
        trackRetention("sdk_pay_retention_show", info);
    }

    public static void unregisterCallback(RetentionInfo info) {
        trackRetention("sdk_pay_retention_accept", info);
    }

    public static void removeListener(RetentionInfo info) {
        trackRetention("sdk_pay_retention_cancel", info);
    }

    private static void trackRetention(String eventId, RetentionInfo info) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (info != null) {
            params.put("retention_type", info.retentionType);
            params.put("retention_title", info.retentionTitle);
        }
        track(eventId, params);
    }

    /** 用户中心页面展示 */
    public static void clearUser(String page) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("page_name", page);
        track("sdk_uc_page_view", params);
    }

    public static void reportError(String page, int code, String msg) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("page_name", page);
        params.put("code", code);
        params.put("msg", msg);
        track("sdk_uc_error", params);
    }

    /** 用户中心点击 */
    public static void saveCredentials(String page, String action) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("page_name", page);
        params.put("action", action);
        track("sdk_uc_click", params);
    }

    /** 角色事件 */
    public static void reportEvent(String eventName, String accountId, String roleId, String roleName, long roleLevel,
                                   String serverId, String serverName, String roleType, String partyName,
                                   long powerNum, long gameVipLevel, long gameMoney) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("event_name", eventName);
        params.put("account_id", accountId);
        params.put("role_id", roleId);
        params.put("role_level", roleLevel);
        params.put("server_id", serverId);
        track("sdk_role_event", params);
    }

    /** 登录页弹窗按钮与协议勾选 */
    public static void setLoginState(String buttonName, String pageName, boolean checked) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("button_name", buttonName);
        params.put("page_name", pageName);
        params.put("checked", checked);
        track("sdk_login_dialog_click", params);
    }

    /** 游戏自定义数据 */
    public static void trackJson(JSONObject data) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        if (data != null) {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                params.put(key, data.opt(key));
            }
        }
        track("sdk_game_data", params);
    }

    /** 登录页点击 */
    public static void updateCredentials(String action, String pageName) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("action", action);
        params.put("page_name", pageName);
        track("sdk_login_click", params);
    }
}
