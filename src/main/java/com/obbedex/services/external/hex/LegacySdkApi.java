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

    @Deprecated
    public static void recordDuration(long duration, long duration1) {
        EventReporter.recordDuration(duration, duration1);
    }

    @Deprecated
    public static void showDialog(Activity activity, int i, String str, boolean flag) {
        EventReporter.showDialog(activity, i, str, flag);
    }

    @Deprecated
    public static void startPage(Activity activity, PayContext paycontext) {
        EventReporter.startPage(activity, paycontext);
    }

    @Deprecated
    public static void openUrl(Activity activity, String str, String str1) {
        EventReporter.openUrl(activity, str, str1);
    }

    @Deprecated
    public static void handlePayment(PayContext paycontext) {
        EventReporter.handlePayment(paycontext);
    }

    @Deprecated
    public static void submitPayment(PayContext paycontext, PayChannel paychannel, int i, String str, String str1) {
        EventReporter.submitPayment(paycontext, paychannel, i, str, str1);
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
    public static void clearUser(String str) {
        EventReporter.clearUser(str);
    }

    @Deprecated
    public static void reportError(String str, int i, String str1) {
        EventReporter.reportError(str, i, str1);
    }

    @Deprecated
    public static void saveCredentials(String str, String str1) {
        EventReporter.saveCredentials(str, str1);
    }

    @Deprecated
    public static void reportEvent(String str, String str1, String str2, String str3, long duration, String eventName,
                                   String eventType, String context, String userId, long timestamp1, long timestamp2, long timestamp3) {
        EventReporter.reportEvent(str, str1, str2, str3, duration, eventName, eventType, context, userId, timestamp1, timestamp2,
                timestamp3);
    }

    @Deprecated
    public static void setLoginState(String s, String userId, boolean flag) {
        EventReporter.setLoginState(s, userId, flag);
    }
    @Deprecated
    public static void trackJson(JSONObject jsonObject) {
        EventReporter.trackJson(jsonObject);
    }
    @Deprecated
    public static void unregisterCallback(RetentionInfo retentioninfo) {
        EventReporter.unregisterCallback(retentioninfo);
    }
    @Deprecated
    public static void updateCredentials(String oldPassword, String newPassword) {
        EventReporter.updateCredentials(oldPassword, newPassword);
    }

    @Deprecated
    public static void removeListener(RetentionInfo retentioninfo) {
        EventReporter.removeListener(retentioninfo);
    }
}
