package com.obbedex.services.external.hex;

import android.app.Activity;

import org.json.JSONObject;

/**
 * 弃用,参考 {@link StatisticsReporter}
 */
@Deprecated
public class LegacySdkApi {
    /**
     * @deprecated 调用 {@link StatisticsReporter#release()}
     */
    @Deprecated
    public static void release() {
        StatisticsReporter.release();
    }

    @Deprecated
    public static void recordDuration(long duration, long duration1) {
        StatisticsReporter.recordDuration(duration, duration1);
    }

    @Deprecated
    public static void showDialog(Activity activity, int i, String str, boolean flag) {
        StatisticsReporter.showDialog(activity, i, str, flag);
    }

    @Deprecated
    public static void startPage(Activity activity, PayContext paycontext) {
        StatisticsReporter.startPage(activity, paycontext);
    }

    @Deprecated
    public static void openUrl(Activity activity, String str, String str1) {
        StatisticsReporter.openUrl(activity, str, str1);
    }

    @Deprecated
    public static void handlePayment(PayContext paycontext) {
        StatisticsReporter.handlePayment(paycontext);
    }

    @Deprecated
    public static void submitPayment(PayContext paycontext, PayChannel paychannel, int i, String str, String str1) {
        StatisticsReporter.submitPayment(paycontext, paychannel, i, str, str1);
    }

    @Deprecated
    public static void setPaymentFlag(PayContext paycontext, boolean flag) {
        StatisticsReporter.setPaymentFlag(paycontext, flag);
    }

    @Deprecated
    public static void registerCallback(RetentionInfo retentioninfo) {
        StatisticsReporter.registerCallback(retentioninfo);
    }

    @Deprecated
    public static void clearUser(String str) {
        StatisticsReporter.clearUser(str);
    }

    @Deprecated
    public static void reportError(String str, int i, String str1) {
        StatisticsReporter.reportError(str, i, str1);
    }

    @Deprecated
    public static void saveCredentials(String str, String str1) {
        StatisticsReporter.saveCredentials(str, str1);
    }

    @Deprecated
    public static void reportEvent(String str, String str1, String str2, String str3, long duration, String eventName,
                                   String eventType, String context, String userId, long timestamp1, long timestamp2, long timestamp3) {
        StatisticsReporter.reportEvent(str, str1, str2, str3, duration, eventName, eventType, context, userId, timestamp1, timestamp2,
                timestamp3);
    }

    @Deprecated
    public static void setLoginState(String s, String userId, boolean flag) {
        StatisticsReporter.setLoginState(s, userId, flag);
    }
    @Deprecated
    public static void trackJson(JSONObject jsonObject) {
        StatisticsReporter.trackJson(jsonObject);
    }
    @Deprecated
    public static void unregisterCallback(RetentionInfo retentioninfo) {
        StatisticsReporter.unregisterCallback(retentioninfo);
    }
    @Deprecated
    public static void updateCredentials(String oldPassword, String newPassword) {
        StatisticsReporter.updateCredentials(oldPassword, newPassword);
    }

    @Deprecated
    public static void removeListener(RetentionInfo retentioninfo) {
        StatisticsReporter.removeListener(retentioninfo);
    }
}
