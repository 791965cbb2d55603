/*
 * Fetches a remote configuration for the logged-in user and stores parts of it in per-app
 * preferences keyed by the current app id, with two getters that read the stored values back.
 * syncConfig does nothing without a valid login. On a successful response with a config,
 * applyConfig runs off the callback, on the store model's IO queue or on a new thread. applyConfig
 * saves the contacts, the feedback content or a fixed fallback URL, and the event report interval
 * scaled by 1000. It also saves the online interval.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.core.ActivityStoreModel;
import com.obbedex.services.util.ApiResponseCallback;

public class ServiceConfigHelper {
    /**
     * Reads the value applyConfig saves with saveCustomerServiceInfo: the feedback content, or the
     * fallback URL when no content was sent.
     */
    public static String getServiceUrl() {
        // 获取链接形式
        return SdkPrefs.getCustomerServiceInfo(UserSessionManager.getAppId());
    }

    public static void syncConfig(Activity context, ActivityStoreModel storeModel) {
        if (UserSessionManager.getInstance().getValidLogin() == null) {
            return;
        }
        HttpApi.getInstance().fetchConfig(new ApiResponseCallback<ConfigResponse2>(context) {
            @Override
            public void onError(int errorCode, String errorMsg) {
            }

            @Override
            public void onSuccess(final ConfigResponse2 configResponse2) {
                if (configResponse2 != null && configResponse2.config != null) {
                    // Without a store model, a plain thread is started for each successful
                    // response.
                    if (storeModel != null) {
                        storeModel.postIO(new Runnable() {
                            @Override
                            public void run() {
                                applyConfig(configResponse2);
                            }
                        });
                    } else {
                        new Thread() {
                            @Override
                            public void run() {
                                applyConfig(configResponse2);
                            }
                        }.start();
                    }
                }
            }
        });
    }

    /**
     * Reads the contacts value that applyConfig saves with saveFooterHelpInfo.
     */
    public static String getServiceToken() {
        // 获取本地存储
        String token = SdkPrefs.getFooterHelpInfo(UserSessionManager.getAppId());
        return token;
    }

    /**
     * The null checks make this a no-op for an empty response; exceptions are logged, and any
     * preference writes made before the failure are kept.
     */
    private static void applyConfig(final ConfigResponse2 configResponse2) {
        if (configResponse2 == null || configResponse2.config == null) {
            return;
        }
        try {
            long eventReportInterval = 0L;
            String appId = UserSessionManager.getAppId();
            String customerContent = null;
            if (configResponse2.config != null) {
                SdkPrefs.saveFooterHelpInfo(appId, configResponse2.config.contacts);
                if (configResponse2.config.feedback != null) {
                    customerContent = configResponse2.config.feedback.content;
                }
                // The received value is multiplied by 1000 in long arithmetic, so 30 becomes
                // 30000.
                eventReportInterval = 1000L * configResponse2.config.eventReportInterval;
            }
            if (customerContent != null) {
                SdkPrefs.saveCustomerServiceInfo(appId, customerContent);
            } else {
                SdkPrefs.saveCustomerServiceInfo(appId, "https://qiyukf.com/client?k=YOUR_QIYU_APP_KEY&wp=1");
            }
            // A zero or negative interval keeps the stored report time and the scheduler's current
            // interval.
            if (eventReportInterval > 0) {
                SdkPrefs.saveEventReportTime(appId, eventReportInterval);
                WorkServiceHandler.setReportInterval(eventReportInterval);
            }
            SdkPrefs.saveUploadOnlineTime(appId, configResponse2.onlineInterval);
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }
}
