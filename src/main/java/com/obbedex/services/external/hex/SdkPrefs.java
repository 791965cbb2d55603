/*
 * Static helpers that read and write one private SharedPreferences file, opened from the
 * application object on every call. Writes go through apply, so they are queued for disk but
 * visible to the next read at once. Keys are either fixed constants or a prefix joined with a
 * caller's value, which gives per-task, per-date, per-type and per-channel entries. The file also
 * caches web page addresses taken from login responses, which the getters prefer over built-in
 * fallbacks. Share-login account lists are stored as a List's toString text and parsed back by
 * hand.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;

import java.util.ArrayList;
import java.util.List;

public class SdkPrefs {

    /**
     * Every accessor below opens this same file, so all keys share one namespace and must stay
     * distinct.
     */
    private static final String SP_NAME = "netease_mumu_sdk__shared_preference_storage";

    private static final String SHARE_LOGIN_ACCOUNT = "login_share_account_";

    private static final String SHARE_LOGIN_KEY = "share_login";

    private static final String LAST_SHOW_PRIVACY_DIALOG_TIME = "last_show_privacy_dialog_time";

    /**
     * 他服浮球锁定状态提示
     */
    private static final String BALL_LOCK_TIPS = "ball_lock_tips";
    /**
     * Paired with BALL_LOCK_TIPS; each holds a long counter rather than a boolean.
     */
    private static final String BALL_UNLOCK_TIPS = "ball_unlock_tips";

    /**
     * 是否提示悬浮球的功能入口
     */
    private static final String IGNORE_FLOATING_HIDE_GUIDE = "ignore_floating_hide_guide";

    private static final String WEB_URL_ENTRY = "web_entry_url";
    private static final String WEB_URL_ENTRY_RELEASE = "https://web.portal.example/";
    private static final String WEB_URL_COUPON = "web_coupon_url";
    private static final String WEB_URL_COUPON_DEBUG = "https://webtest.portal.example/#/sdk/coupon";
    private static final String WEB_URL_GIFT = "web_gift_url";
    private static final String WEB_URL_GIFT_DEBUG = "https://webtest.portal.example/#/sdk/gift";
    private static final String WEB_URL_WALLET = "web_wallet_url";
    private static final String WEB_URL_WALLET_RELEASE = "https://web.portal.example/#/sdk/wallet";
    private static final String WEB_URL_VIP = "web_vip_url";



    private static void putBoolean2(String key, boolean value) {
        SharedPreferences sp = MuMuApiImpl.getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, value).apply();
    }

    private static void putString2(String key, String value) {
        SharedPreferences sp = MuMuApiImpl.getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).apply();
    }

    /**
     * Returns false for an absent key, so every flag read through this method starts out false.
     */
    private static boolean getBoolean2(String key) {
        SharedPreferences sp = MuMuApiImpl.getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    /**
     * Returns true until enableShareLogin has stored true. No method in this class writes false to
     * that key.
     */
    public static boolean isShareLoginRequired() {
        return !getBoolean2(SHARE_LOGIN_KEY);
    }

    public static void enableShareLogin() {
        putBoolean2(SHARE_LOGIN_KEY, true);
    }

    /**
     * Show-once check. The first call reads 0, stores 1 and returns true; every later call reads 1
     * or more and returns false. Because apply updates the in-memory copy immediately, a call that
     * follows at once already sees 1.
     */
    public static boolean shouldShowBallLockTips() {
        if (getLong2(BALL_LOCK_TIPS) < 1) {
            incrementBallLockTips();
            return true;
        }
        return false;
    }

    private static void incrementBallLockTips() {
        long count = getLong2(BALL_LOCK_TIPS);
        putLong2(BALL_LOCK_TIPS, count + 1);

    }

    /**
     * Same show-once counter as shouldShowBallLockTips, kept under its own key.
     */
    public static boolean shouldShowBallUnlockTips() {
        if (getLong2(BALL_UNLOCK_TIPS) < 1) {
            incrementBallUnlockTips();
            return true;
        }
        return false;
    }

    private static void incrementBallUnlockTips() {
        long count = getLong2(BALL_UNLOCK_TIPS);
        putLong2(BALL_UNLOCK_TIPS, count + 1);
    }

    /**
     * The prefix keeps these entries apart from the other keyed families; task name "t" maps to
     * "upload_online_time_interval_long__t".
     */
    private static String uploadIntervalKey(String key) {
        return "upload_online_time_interval_long__" + key;
    }

    public static void saveUploadOnlineTime(String taskName, long timeInMillis) {
        putLong2(uploadIntervalKey(taskName), timeInMillis);
    }

    public static long getUploadOnlineTime(String taskName) {
        return getLong2(uploadIntervalKey(taskName));
    }


    /**
     * One entry per task and per date string, e.g. task "t" with date "d" maps to
     * "online_time_long__t__d". Callers must pass the same date string to read back a value they
     * saved.
     */
    private static String onlineTimeKey(String taskName, String todayDate) {
        return "online_time_long__" + taskName + "__" + todayDate;
    }

    public static void saveOnlineTime(String taskName, String lastUpdateTime, long timeInMillis) {
        putLong2(onlineTimeKey(taskName, lastUpdateTime), timeInMillis);
    }

    public static long getOnlineTime(String taskName, String lastUpdateTime) {
        return getLong2(onlineTimeKey(taskName, lastUpdateTime));
    }

    /**
     * Event report times are stored per caller-given context string under their own prefix.
     */
    private static String eventReportKey(String context) {
        return "event_report_internal__" + context;
    }

    public static void saveEventReportTime(String context, long timeInMillis) {
        putLong2(eventReportKey(context), timeInMillis);
    }

    public static long getEventReportTime(String context) {
        return getLong2(eventReportKey(context));
    }

    /**
     * Customer-service and footer-help info use different prefixes, so the same type string can
     * hold one value of each.
     */
    private static String customerServiceKey(String type) {
        return "customer_service_info_" + type;
    }

    private static String footerHelpKey(String type) {
        return "footer_help_info_" + type;
    }

    public static void saveCustomerServiceInfo(String type, String info) {
        putString2(customerServiceKey(type), info);
    }

    public static String getCustomerServiceInfo(String type) {
        return getString2(customerServiceKey(type));
    }

    public static void saveFooterHelpInfo(String type, String info) {
        putString2(footerHelpKey(type), info);
    }

    public static String getFooterHelpInfo(String type) {
        return getString2(footerHelpKey(type));
    }

    /**
     * Stores a timestamp, which reads back as 0 until it is first saved.
     */
    public static void saveLastPrivacyDialogTime(long timeInMillis) {
        putLong2(LAST_SHOW_PRIVACY_DIALOG_TIME, timeInMillis);
    }

    public static long getLastPrivacyDialogTime() {
        return getLong2(LAST_SHOW_PRIVACY_DIALOG_TIME);
    }

    public static boolean isIgnoreFloatingHideGuide() {
        return getBoolean2(IGNORE_FLOATING_HIDE_GUIDE);
    }

    public static void setIgnoreFloatingHideGuide(boolean isIgnore) {
        putBoolean2(IGNORE_FLOATING_HIDE_GUIDE, isIgnore);
    }

    /**
     * Each address is written only when present and non-empty, so a response that lacks one keeps
     * the previously cached value. A null envelope writes nothing.
     */
    public static void cacheEntryAndOtherUrls(LoginResponse envelope) {
        if (envelope != null && envelope.webUrlMapEnvelope != null && !TextUtils.isEmpty(envelope.webUrlMapEnvelope.entryUrl)) {
            putString2(WEB_URL_ENTRY, envelope.webUrlMapEnvelope.entryUrl);
        }
        cacheWalletUrl(envelope);
        cacheVipUrl(envelope);
        cacheCouponUrl(envelope);
        cacheGiftUrl(envelope);
    }

    /**
     * Same per-field rule as cacheEntryAndOtherUrls, but reading from the config data's address
     * map.
     */
    public static void cacheEntryAndOtherUrlsFromData(LoginResponse.ConfigData data) {
        if (data != null && data.webUrlMapEnvelope != null && !TextUtils.isEmpty(data.webUrlMapEnvelope.entryUrl)) {
            putString2(WEB_URL_ENTRY, data.webUrlMapEnvelope.entryUrl);
        }
        cacheWalletUrlFromData(data);
        cacheWalletUrlFromData(data);
        cacheVipUrlFromData(data);
        cacheCouponUrlFromData(data);
        cacheGiftUrlFromData(data);
    }

    public static void cacheWalletUrl(LoginResponse envelope) {
        if (envelope != null && envelope.webUrlMapEnvelope != null && !TextUtils.isEmpty(envelope.webUrlMapEnvelope.walletUrl)) {
            putString2(WEB_URL_WALLET, envelope.webUrlMapEnvelope.walletUrl);
        }
    }

    public static void cacheWalletUrlFromData(LoginResponse.ConfigData data) {
        if (data != null && data.webUrlMapEnvelope != null && !TextUtils.isEmpty(data.webUrlMapEnvelope.walletUrl)) {
            putString2(WEB_URL_WALLET, data.webUrlMapEnvelope.walletUrl);
        }
    }


    public static void cacheVipUrl(LoginResponse envelope) {
        if (envelope != null && envelope.webUrlMapEnvelope != null && !TextUtils.isEmpty(envelope.webUrlMapEnvelope.vipUrl)) {
            putString2(WEB_URL_VIP, envelope.webUrlMapEnvelope.vipUrl);
        }
    }

    public static void cacheVipUrlFromData(LoginResponse.ConfigData data) {
        if (data != null && data.webUrlMapEnvelope != null && !TextUtils.isEmpty(data.webUrlMapEnvelope.vipUrl)) {
            putString2(WEB_URL_VIP, data.webUrlMapEnvelope.vipUrl);
        }
    }

    public static void cacheCouponUrl(LoginResponse envelope) {
        if (envelope != null && envelope.webUrlMapEnvelope != null && !TextUtils.isEmpty(envelope.webUrlMapEnvelope.couponUrl)) {
            putString2(WEB_URL_COUPON, envelope.webUrlMapEnvelope.couponUrl);
        }
    }

    public static void cacheCouponUrlFromData(LoginResponse.ConfigData data) {
        if (data != null && data.webUrlMapEnvelope != null && !TextUtils.isEmpty(data.webUrlMapEnvelope.couponUrl)) {
            putString2(WEB_URL_COUPON, data.webUrlMapEnvelope.couponUrl);
        }
    }

    public static void cacheGiftUrl(LoginResponse envelope) {
        if (envelope != null && envelope.webUrlMapEnvelope != null && !TextUtils.isEmpty(envelope.webUrlMapEnvelope.giftUrl)) {
            putString2(WEB_URL_GIFT, envelope.webUrlMapEnvelope.giftUrl);
        }
    }

    public static void cacheGiftUrlFromData(LoginResponse.ConfigData data) {
        if (data != null && data.webUrlMapEnvelope != null && !TextUtils.isEmpty(data.webUrlMapEnvelope.giftUrl)) {
            putString2(WEB_URL_GIFT, data.webUrlMapEnvelope.giftUrl);
        }
    }

    /**
     * Prefers the cached address and otherwise returns the built-in wallet address. getEntryUrl,
     * getGiftUrl and getCouponUrl follow the same pattern with their own keys and constants.
     */
    public static String getWalletUrl() {
        String config = getString2(WEB_URL_WALLET);
        if (!TextUtils.isEmpty(config)) {
            return config;
        }

        UserSessionManager.isDebugService();
        return WEB_URL_WALLET_RELEASE;
    }

    public static String getEntryUrl() {
        String config = getString2(WEB_URL_ENTRY);
        if (!TextUtils.isEmpty(config)) {
            return config;
        }

        UserSessionManager.isDebugService();
        return WEB_URL_ENTRY_RELEASE;
    }

    public static String getGiftUrl() {
        String config = getString2(WEB_URL_GIFT);
        if (!TextUtils.isEmpty(config)) {
            return config;
        }

        UserSessionManager.isDebugService();
        return WEB_URL_GIFT_DEBUG;
    }

    public static String getCouponUrl() {
        String config = getString2(WEB_URL_COUPON);
        if (!TextUtils.isEmpty(config)) {
            return config;
        }

        UserSessionManager.isDebugService();
        return WEB_URL_COUPON_DEBUG;
    }

    /**
     * Parses the text written by saveLoginShareAccounts: strips one leading "[" and one trailing
     * "]", splits on commas and trims each item, so "[a, b]" gives ["a", "b"]. Returns null when
     * context is null, nothing is stored, the text has two or fewer characters (such as "[]"), or
     * any error is caught. The context is only null-checked and is not used to open the file.
     */
    public static List<String> getLoginShareAccounts(Context context, int appChannelId) {
        if (context != null) {
            try {
                String content = getString2(SHARE_LOGIN_ACCOUNT + appChannelId);
                if (content != null && content.length() > 2) {
                    if (content.startsWith("[")) {
                        content = content.substring(1);
                    }
                    if (content.endsWith("]")) {
                        content = content.substring(0, content.length() - 1);
                    }
                    String[] result = content.split(",");
                    if (result.length > 0) {
                        List<String> accounts = new ArrayList<>(result.length);
                        for (String splitItem : result) {
                            accounts.add(splitItem.trim());
                        }
                        return accounts;
                    }
                }
            } catch (Throwable e) {
                Logger2.logError(e);
            }
        }
        return null;
    }

    /**
     * Stores list.toString(), which for a standard list looks like "[a, b]". A null list stores
     * null, which later reads back as null through getString2.
     */
    public static void saveLoginShareAccounts(Context context, int appChannelId, List<String> list) {
        if (context != null) {
            try {
                putString2(SHARE_LOGIN_ACCOUNT + appChannelId, list != null ? list.toString() : null);
            } catch (Throwable e) {
                Logger2.logError(e);
            }
        }
    }

    public static void setHostDeviceId(String deviceId) {
        putString2("host_device_id", deviceId);
    }

    public static String getHostDeviceId() {
        return getString2("host_device_id");
    }

    /**
     * Absent keys read as 0, which is the starting value for the counters and timestamps above.
     */
    private static long getLong2(String key) {
        SharedPreferences sp = MuMuApiImpl.getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getLong(key, 0);
    }


    private static void putLong2(String key, long value) {
        SharedPreferences sp = MuMuApiImpl.getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        sp.edit().putLong(key, value).apply();
    }

    /**
     * Absent keys read as null, which the URL getters treat as "not cached".
     */
    private static String getString2(String key) {
        SharedPreferences sp = MuMuApiImpl.getApplication().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, null);
    }

}
