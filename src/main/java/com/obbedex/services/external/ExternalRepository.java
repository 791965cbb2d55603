/*
 * Keeps one persisted switch that selects the pre-release service, stored as a boolean in a
 * private SharedPreferences file. The two static helpers do all the work and turn every exception
 * into a log line, so callers never see a failure. The lazily created singleton holds no state.
 */
package com.obbedex.services.external;

import android.content.Context;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.hex.Logger2;

public class ExternalRepository {
    private static final String SETTING_FILE = "mumu_sdk_setting";
    private static final String SETTING_PRE_RELEASE_SERVICE = "setting_pre_release_service";
    /**
     * volatile lets the double-checked creation in getInstances publish a fully built object to
     * other threads.
     */
    private static volatile ExternalRepository repository;

    private ExternalRepository() {
    }

    public static ExternalRepository getInstances() {
        if (repository == null) {
            synchronized (ExternalRepository.class) {
                if (repository == null) {
                    repository = new ExternalRepository();
                }
            }
        }
        return repository;
    }

    /**
     * Reads the flag, falling back to the application from MuMuApiImpl when context is null; an
     * absent key, or any exception on the way, yields false.
     */
    public static boolean isUsingPreReleaseService(Context context) {
        try {
            if (context == null) {
                Logger2.info("isUsingPreReleaseService :context == null");
                context = MuMuApiImpl.getApplication();
            } else {
                Logger2.info("isUsingPreReleaseService :context != null");
            }
            boolean flag = context.getSharedPreferences(SETTING_FILE, Context.MODE_PRIVATE).getBoolean(SETTING_PRE_RELEASE_SERVICE, false);
            Logger2.info("isUsingPreReleaseService return :" + flag);
            return flag;
        } catch (Exception e) {
            Logger2.error("isUsingPreReleaseService:" + e.getMessage());
            return false;
        }
    }

    public static void setPreReleaseServiceEnable(Context context, boolean flag) {
        try {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a later isUsingPreReleaseService in the same process already sees the
            // new value. A null context throws here and is only logged.
            context.getSharedPreferences(SETTING_FILE, Context.MODE_PRIVATE).edit().putBoolean(SETTING_PRE_RELEASE_SERVICE, flag).apply();
            Logger2.info("setPreReleaseServiceEnable:  flag = " + flag);
        } catch (Exception e) {
            Logger2.error("setPreReleaseServiceEnable:" + e.getMessage());
        }
    }
}
