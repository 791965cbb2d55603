/*
 * Decides, per entry point, whether the config stored in SharedPreferences is enough or a device
 * init plus a server fetch is needed, and turns the result into error codes. Each entry point
 * calls loadConfig with its own force flags and wraps the caller's callback. loadConfig reads a
 * ConfigState and either answers at once from it or hands it to a ConfigFetcher, whose request
 * handlers fill and persist it. The same state object is passed back to the callback on every
 * path.
 */
package com.netease.yofun.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.Lgs;
import com.netease.yofun.network.data.ConfigResponse;
import com.netease.yofun.network.data.ForbiddenResponse;
import com.netease.yofun.utils.SignatureVerifier;

/**
 * ConfigManager loads, stores and checks the app config
 */
class ConfigManager {
    /**
     * Loads without forcing, then reports 9006 when payment is blocked in the resulting state and
     * 0 otherwise; load errors pass through unchanged.
     */
    static void checkLoginAllowed(final UserRegistrar.ResultCallback callback) {
        loadConfig(false, true, new ConfigCallback() {
            @Override
            public void onConfigResult(int errorCode, String desc, ConfigState state) {
                if (errorCode == 0) {
                    if (callback != null) {
                        callback.onResult(state.paymentBlocked ? 9006 : 0, "");
                    }
                } else {
                    if (callback != null) {
                        callback.onResult(errorCode, desc);
                    }
                }
            }
        });
    }

    /**
     * Forces a fresh device init and fetch, and clears the stored config if the fetch fails;
     * forceUpdate false is passed to DeviceInit.
     */
    static void checkConfig(ConfigCallback callback) {
        loadConfig(true, false, callback);
    }

    /**
     * Checks run in order: a blocked login gives 9006 with the load's description; then, only when
     * checkSignature is true, a package signature mismatch gives 9007; passing both gives 0.
     */
    static void checkSignature(final boolean checkSignature, final UserRegistrar.ResultCallback callback) {

        loadConfig(false, false, new ConfigCallback() {
            @Override
            public void onConfigResult(int errorCode, String desc, ConfigState state) {
                if (callback == null) {
                    return;
                }

                if (errorCode == 0) {
                    if (state.loginBlocked) {
                        callback.onResult(9006, desc);
                        return;
                    }

                    if (checkSignature && !SignatureVerifier.checkSignatures(state.pkgSign)) {
                        Lgs.e("signature error!");
                        callback.onResult(9007, "");
                        return;
                    }

                    callback.onResult(0, "");

                } else {
                    callback.onResult(errorCode, desc);
                }
            }
        });
    }
    /**
     * loadConfig uses the stored config while it is valid; otherwise, or when forced,
     * runs DeviceInit and then fetches the config from the server
     *
     * @param forceInit   skip the stored config; also clears it when the fetch fails
     * @param forceUpdate passed on to DeviceInit
     */
    private static void loadConfig(boolean forceInit, boolean forceUpdate, ConfigCallback callback) {

        // A fresh state holds blocked defaults, so on a first run with nothing stored
        // isCachedValid is false and the fetch path is taken.
        final ConfigState state = new ConfigState().loadStored();
        if (forceInit || !state.isCachedValid()) {
            // forceInit doubles as clearOnFail, so only a forced load wipes storage when the GET
            // fails.
            ConfigFetcher configFetcher = new ConfigFetcher(state, callback, forceInit);
            DeviceInit.initDevice(forceInit, forceUpdate, configFetcher);
        } else {
            if (callback != null) {
                callback.onConfigResult(0, "", state);
            }
        }
    }

    static void ensureConfigured(UserRegistrar.ResultCallback callback) {
        loadConfig(false, false, new ConfigCallback() {
            @Override
            public void onConfigResult(int errorCode, String desc, ConfigState state) {
                if (callback == null) {
                    return;
                }

                if (errorCode == 0) {
                    // Success is reported with an empty description, dropping any text from the
                    // load.
                    errorCode = 0;
                    desc = "";

                }
                callback.onResult(errorCode, desc);
            }
        });
    }

    /**
     * Forces both device init and update; HubApiProxy calls this after a successful channel login.
     */
    static void reloadConfig(ConfigCallback callback) {
        loadConfig(true, true, callback);
    }

    public static interface ConfigCallback {
        void onConfigResult(int errorCode, String desc, ConfigState state);
    }

    /**
     * Defaults mark both login and payment blocked, with empty strings, matching what
     * clearStoredConfig writes. A missing or cleared store therefore never counts as a valid
     * cache.
     */
    static final class ConfigState {
        String pkgSign = "";
        String appId = "";
        String appKey = "";
        boolean loginBlocked = true;
        boolean paymentBlocked = true;

        static void clearStoredConfig() {
            SharedPreferences preferences = Api.getInstance().getApplication()
                    .getSharedPreferences("netease_yofun_s_config", Context.MODE_PRIVATE);
            // Each key gets its own editor and asynchronous apply.
            preferences.edit().putString("netease_yofun_s_config_sign", "").apply();
            preferences.edit().putBoolean("netease_yofun_s_config_login", true).apply();
            preferences.edit().putBoolean("netease_yofun_s_config_pay", true).apply();
            preferences.edit().putString("netease_yofun_s_app_id", "").apply();
            preferences.edit().putString("netease_yofun_s_app_key", "").apply();
        }

        void saveResponse(ConfigResponse config) {
            // Signatures are joined with the two-character delimiter backslash-pipe, so [a, b]
            // becomes a\|b.
            pkgSign = TextUtils.join("\\|", config.getPkgSign());
            appId = config.getAppId();
            appKey = config.getAppKey();
            // Callers must ensure getForbidden is non-null; ConfigSuccess checks this before
            // calling.
            ForbiddenResponse pf = config.getForbidden();
            paymentBlocked = pf.isPayment();
            loginBlocked = pf.isLogin();

            SharedPreferences preferences = Api.getInstance().getApplication()
                    .getSharedPreferences("netease_yofun_s_config", Context.MODE_PRIVATE);
            preferences.edit().putString("netease_yofun_s_config_sign", pkgSign).apply();
            preferences.edit().putBoolean("netease_yofun_s_config_login", loginBlocked).apply();
            preferences.edit().putBoolean("netease_yofun_s_config_pay", paymentBlocked).apply();
            preferences.edit().putString("netease_yofun_s_app_id", appId).apply();
            preferences.edit().putString("netease_yofun_s_app_key", appKey).apply();
        }

        boolean hasAppCredentials() {
            return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey);
        }

        boolean isCachedValid() {
            // appKey is not part of this test, and a stored config with either flag true is always
            // refetched.
            return !TextUtils.isEmpty(pkgSign)
                    && !TextUtils.isEmpty(appId)
                    && !loginBlocked
                    && !paymentBlocked;
        }

        ConfigState loadStored() {
            SharedPreferences preferences = Api.getInstance().getApplication()
                    .getSharedPreferences("netease_yofun_s_config", Context.MODE_PRIVATE);
            // Each field's current value is the fallback, so keys never written keep the blocked
            // defaults.
            pkgSign = preferences.getString("netease_yofun_s_config_sign", pkgSign);
            loginBlocked = preferences.getBoolean("netease_yofun_s_config_login", loginBlocked);
            paymentBlocked = preferences.getBoolean("netease_yofun_s_config_pay", paymentBlocked);
            appId = preferences.getString("netease_yofun_s_app_id", appId);
            appKey = preferences.getString("netease_yofun_s_app_key", appKey);
            return this;
        }
    }
}
