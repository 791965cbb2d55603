/*
 * Deprecated static facade kept for existing callers: each method passes its arguments unchanged,
 * in the same order, to the EventReporter method of the same name and adds no checks, defaults or
 * error handling of its own. Behaviour, including what happens on null arguments or failures, is
 * whatever EventReporter does, so changes belong there; removing a method here affects only
 * callers still using this class.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import org.json.JSONObject;

/**
 * 弃用,参考 {@link EventReporter}
 */
@Deprecated
public class LegacySdkApi {
    /**
     * @deprecated 调用 {@link EventReporter#release()}
     */
    @Deprecated
    public static void release() {
        EventReporter.release();
    }

    /**
     * Both values go through as given; no unit conversion happens here.
     */
    @Deprecated
    public static void recordDuration(long onlineTime, long remainMinutes) {
        EventReporter.recordDuration(onlineTime, remainMinutes);
    }

    @Deprecated
    public static void showDialog(Activity activity, int code, String msg, boolean flag) {
        EventReporter.showDialog(activity, code, msg, flag);
    }

    @Deprecated
    public static void startPage(Activity activity, PayContext paycontext) {
        EventReporter.startPage(activity, paycontext);
    }

    @Deprecated
    public static void openUrl(Activity activity, String url, String name) {
        EventReporter.openUrl(activity, url, name);
    }

    @Deprecated
    public static void handlePayment(PayContext paycontext) {
        EventReporter.handlePayment(paycontext);
    }

    /**
     * Forwards all five values in their declared order; payModeName and coinStatus are both
     * strings, so a swapped call still compiles.
     */
    @Deprecated
    public static void submitPayment(PayContext paycontext, PayChannel paychannel, int payType, String payModeName, String coinStatus) {
        EventReporter.submitPayment(paycontext, paychannel, payType, payModeName, coinStatus);
    }

    @Deprecated
    public static void setPaymentFlag(PayContext paycontext, boolean flag) {
        EventReporter.setPaymentFlag(paycontext, flag);
    }

    @Deprecated
    public static void registerCallback(RetentionInfo retentioninfo) {
        EventReporter.registerCallback(retentioninfo);
    }

    @Deprecated
    public static void clearUser(String page) {
        EventReporter.clearUser(page);
    }

    @Deprecated
    public static void reportError(String page, int code, String msg) {
        EventReporter.reportError(page, code, msg);
    }

    @Deprecated
    public static void saveCredentials(String page, String action) {
        EventReporter.saveCredentials(page, action);
    }

    /**
     * Twelve role and server values are forwarded positionally; the last three are all long, so
     * the compiler will not catch them being misordered.
     */
    @Deprecated
    public static void reportEvent(String eventName, String accountId, String roleId, String roleName, long roleLevel, String serverId,
                                   String serverName, String roleType, String partyName, long powerNum, long gameVipLevel, long gameMoney) {
        EventReporter.reportEvent(eventName, accountId, roleId, roleName, roleLevel, serverId, serverName, roleType, partyName, powerNum, gameVipLevel,
                gameMoney);
    }

    @Deprecated
    public static void setLoginState(String buttonName, String pageName, boolean checked) {
        EventReporter.setLoginState(buttonName, pageName, checked);
    }
    @Deprecated
    public static void trackJson(JSONObject jsonObject) {
        EventReporter.trackJson(jsonObject);
    }
    /**
     * registerCallback, unregisterCallback and removeListener all take a RetentionInfo and differ
     * here only in which EventReporter method they reach.
     */
    @Deprecated
    public static void unregisterCallback(RetentionInfo retentioninfo) {
        EventReporter.unregisterCallback(retentioninfo);
    }
    @Deprecated
    public static void updateCredentials(String action, String pageName) {
        EventReporter.updateCredentials(action, pageName);
    }

    @Deprecated
    public static void removeListener(RetentionInfo retentioninfo) {
        EventReporter.removeListener(retentioninfo);
    }
}
