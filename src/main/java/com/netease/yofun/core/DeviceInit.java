/*
 * Registers the device with the server once and caches the returned id and key in private shared
 * preferences under "netease_yofun_init". initDevice either installs a cached pair on the shared
 * NetworkExecutor (device-id header plus setHost) and reports success at once, or posts device
 * info to api/v1/device_init and installs and saves what comes back. clearDeviceInfo blanks both
 * entries so the next initDevice call goes to the network.
 */
package com.netease.yofun.core;

import com.netease.yofun.network.ServerUrl;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.yofun.external.Api;
import com.netease.yofun.network.NetworkExecutor;
import com.netease.yofun.network.data.DeviceResponse;
import com.netease.yofun.network.request.Fail;
import com.netease.yofun.network.request.Post;
import com.netease.yofun.network.request.Success;
import com.netease.yofun.utils.DeviceInfo2;
import com.netease.yofun.core.ConfigManager.ConfigState;

public class DeviceInit {

    /**
     * Writes empty strings rather than removing the keys; initDevice tests with TextUtils.isEmpty,
     * so either way the next call re-registers.
     */
    public static void clearDeviceInfo() {
        SharedPreferences sp = Api.getInstance().getApplication().getSharedPreferences("netease_yofun_init", Context.MODE_PRIVATE);
        sp.edit().putString("netease_yofun_init_id", "").apply();
        sp.edit().putString("netease_yofun_init_key", "").apply();
    }

    /**
     * previousFailed forces a request even when a cached pair exists, and clears cached state if
     * that request fails; previousNetError only reaches DeviceInfo2.buildDeviceInfo. callback may
     * be null and gets (0, "") on success or the failure code and message.
     */
    static void initDevice(final boolean previousFailed, final boolean previousNetError, final UserRegistrar.ResultCallback callback) {
        SharedPreferences sp = Api.getInstance().getApplication().getSharedPreferences("netease_yofun_init", Context.MODE_PRIVATE);
        String oldId = sp.getString("netease_yofun_init_id", "");
        String oldKey = sp.getString("netease_yofun_init_key", "");

        // Both values must be non-empty: a stored id with key "" still takes the network path.
        if (!previousFailed && !TextUtils.isEmpty(oldId) && !TextUtils.isEmpty(oldKey)) {
            NetworkExecutor.getInstance().putHeader("X-Param-device-id", oldId);
            NetworkExecutor.getInstance().setHost(oldKey);
            if (callback != null) {
                callback.onResult(0, "");
            }
        } else {
            // Double-brace initialisation: an anonymous Post subclass whose initializer sets
            // mContent, mSuccess and mFail before send() is called.
            new Post<DeviceResponse>(ServerUrl.getBase() + "api/v1/device_init") {{
                mContent = DeviceInfo2.buildDeviceInfo(previousNetError);
                mSuccess = new Success<DeviceResponse>() {
                    @Override
                    public void onSuccess(DeviceResponse result) {
                        SharedPreferences sp = Api.getInstance().getApplication().getSharedPreferences("netease_yofun_init", Context.MODE_PRIVATE);
                        // Saved before being applied, so a later call without previousFailed takes
                        // the cached branch.
                        sp.edit().putString("netease_yofun_init_id", result.getDeviceId()).apply();
                        sp.edit().putString("netease_yofun_init_key", result.getDeviceKey()).apply();
                        NetworkExecutor.getInstance().putHeader("X-Param-device-id", result.getDeviceId());
                        NetworkExecutor.getInstance().setHost(result.getDeviceKey());
                        if (callback != null) {
                            callback.onResult(0, "");
                        }
                    }
                };
                mFail = new Fail() {
                    @Override
                    public void onFail(int code, String msg) {
                        if (callback != null) {
                            callback.onResult(code, msg);
                        }
                        // Runs after the callback, and only on a forced retry; without
                        // previousFailed the request was made because nothing usable was cached,
                        // so there is nothing to clear.
                        if (previousFailed) {
                            DeviceInit.clearDeviceInfo();
                            ConfigState.clearStoredConfig();
                        }
                    }
                };
            }}.send();
        }
    }
}
