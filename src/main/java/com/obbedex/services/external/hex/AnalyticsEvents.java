/*
 * Turns SDK-level calls into named analytics events: each method builds a HashMap of fixed keys
 * and hands it to the GameEvents singleton, either as event parameters or, for trackMap, as raw
 * data. reportLogin builds the GameEvents configuration and calls init on it. reportAccountDevice
 * and resetAccount write and overwrite the shared account_id and android_id params that GameEvents
 * holds between calls. Some methods also forward to LegacySdkApi or use the SessionTimer from
 * MuMuApiImpl, which may be null and is then skipped.
 */
package com.obbedex.services.external.hex;

import android.text.TextUtils;

import com.obbedex.services.analysis.GameEvents;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.MuMuGameEventType;

import java.util.HashMap;

import org.json.JSONObject;

public class AnalyticsEvents {
    public static void destroyAnalytics() {
        GameEvents.getInstance().destroy();
    }

    /**
     * Sends payment_result with the code and a fixed CNY currency. Order fields are added only
     * when ctx and its order are non-null, so a null ctx still sends an event with just the code
     * and currency.
     */
    public static void reportPaymentResult(int errorCode, PayContext ctx) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("payment_result_code", errorCode);
        data.put("currency", "CNY");
        if (ctx != null && ctx.getOrder() != null) {
            PayContext.OrderInfo order = ctx.getOrder();
            try {
                // A price such as "12.5" becomes 12.5. A price that does not parse leaves cash out
                // of the map, while the remaining order fields are still added.
                data.put("cash", Double.parseDouble(order.price));
            } catch (NumberFormatException e) {
            }
            data.put("sn", order.orderId);
            data.put("product_id", order.productId);
            data.put("product_name", order.productName);
            data.put("server", order.serverId);
            data.put("role_id", order.roleId);
        }
        GameEvents.getInstance().trackEventWithParams("payment_result", data);
    }

    public static void setAnalyticsEnabled(boolean enabled) {
        GameEvents.getInstance().setDebug(enabled);
    }

    /**
     * Sends the same map two ways: GameEvents receives a HashMap copy, and LegacySdkApi receives a
     * JSONObject built from the map.
     */
    public static void trackMap(HashMap<String, Object> data) {
        GameEvents.getInstance().trackData(new HashMap<>(data));
        LegacySdkApi.trackJson(new JSONObject(data));
    }

    /**
     * Resets the online timer if MuMuApiImpl has one, and overwrites the account_id and android_id
     * params set by reportAccountDevice, replacing the previous account's values for later events.
     */
    public static void resetAccount() {
        SessionTimer timer = MuMuApiImpl.getInstance().getOnlineCounter();
        if (timer != null) {
            timer.reset();
        }
        GameEvents.getInstance().putParam("account_id", "");
        GameEvents.getInstance().putParam("android_id", "");
    }

    public static void trackEvent(String eventName) {
        GameEvents.getInstance().trackEvent(eventName);
    }

    public static void trackEventMap(String eventName, HashMap<String, Object> data) {
        GameEvents.getInstance().trackEventWithParams(eventName, data);
    }

    /**
     * Parses the amount by the same rule as reportPaymentResult, so "6.00" becomes 6.0 and an
     * unparseable amount omits cash. Unlike payment_result, the currency comes from the caller.
     */
    public static void reportPaymentRequest(String amount, String currency,
                                            String sn, String productId, String productName,
                                            String serverId, String roleId) {
        HashMap<String, Object> data = new HashMap<>();
        try {
            data.put("cash", Double.parseDouble(amount));
        } catch (NumberFormatException e) {
        }
        data.put("currency", currency);
        data.put("sn", sn);
        data.put("product_id", productId);
        data.put("product_name", productName);
        data.put("server", serverId);
        data.put("role_id", roleId);
        GameEvents.getInstance().trackEventWithParams("payment_request", data);
    }

    /**
     * Only LOGIN_SUCCESS, ROLE_CREATE_SUCCESS and ROLE_UPGRADE map to event names. A null or any
     * other type returns before anything is sent or the timer is touched. The role level is sent
     * as a string and the server under the key server.
     */
    public static void reportRoleEventWithServer(MuMuGameEventType eventType, String accountId,
                                                 String roleId, String roleName, String roleLevel,
                                                 String serverId, String serverName) {
        if (eventType == null) {
            return;
        }
        String eventName;
        switch (eventType) {
            case LOGIN_SUCCESS:
                eventName = "role_login_success";
                break;
            case ROLE_CREATE_SUCCESS:
                eventName = "role_create_success";
                break;
            case ROLE_UPGRADE:
                eventName = "role_upgrade";
                break;
            default:
                return;
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("account_id", accountId);
        data.put("role_id", roleId);
        data.put("role_name", roleName);
        data.put("role_level", roleLevel);
        data.put("server", serverId);
        data.put("server_name", serverName);
        GameEvents.getInstance().trackEventWithParams(eventName, data);
        // After the event, the SessionTimer, when present, takes the same identity fields.
        SessionTimer timer = MuMuApiImpl.getInstance().getOnlineCounter();
        if (timer != null) {
            timer.updateIdentity(accountId, roleId, roleName, roleLevel, serverId, serverName);
        }
    }

    /**
     * Uses the same three-type mapping as reportRoleEventWithServer, but with a numeric level, the
     * extra role and economy fields, and the server under server_id rather than server. The event
     * also goes to LegacySdkApi.reportEvent with every argument, and the SessionTimer is not
     * updated here.
     */
    public static void reportRoleEvent(MuMuGameEventType eventType, String accountId, String roleId,
                                       String roleName, long roleLevel, String serverId, String serverName,
                                       String roleType, String partyName, long powerNum,
                                       long gameVipLevel, long gameMoney) {
        if (eventType == null) {
            return;
        }
        String eventName;
        switch (eventType) {
            case LOGIN_SUCCESS:
                eventName = "role_login_success";
                break;
            case ROLE_CREATE_SUCCESS:
                eventName = "role_create_success";
                break;
            case ROLE_UPGRADE:
                eventName = "role_upgrade";
                break;
            default:
                return;
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("account_id", accountId);
        data.put("role_id", roleId);
        data.put("role_name", roleName);
        data.put("role_level", roleLevel);
        data.put("server_id", serverId);
        data.put("server_name", serverName);
        data.put("role_type", roleType);
        data.put("party_name", partyName);
        data.put("power_num", powerNum);
        data.put("game_vip_level", gameVipLevel);
        data.put("game_money", gameMoney);
        GameEvents.getInstance().trackEventWithParams(eventName, data);
        LegacySdkApi.reportEvent(eventName, accountId, roleId, roleName, roleLevel, serverId, serverName, roleType, partyName, powerNum, gameVipLevel, gameMoney);
    }

    public static void reportBubbleType(String eventKey, int type) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("bubble_type", type);
        GameEvents.getInstance().trackEventWithParams(eventKey, data);
    }

    /**
     * Stores the account and device id as shared params first, so this event and later ones carry
     * them. It then sends eventKey with an empty parameter map.
     */
    public static void reportAccountDevice(String accountId, String eventKey) {
        GameEvents.getInstance().putParam("account_id", accountId);
        String deviceId = DeviceInfo3.getDeviceId(MuMuApiImpl.getApplication());
        GameEvents.getInstance().putParam("android_id", deviceId);
        HashMap<String, Object> data = new HashMap<>();
        GameEvents.getInstance().trackEventWithParams(eventKey, data);
    }

    public static void reportPopupView(String eventKey, String popupId) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("popup_id", popupId);
        GameEvents.getInstance().trackEventWithParams(eventKey, data);
    }

    public static void reportFloatingBallHide(String accountId, String packageName, String appName) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("account_id", accountId);
        data.put("package_name", packageName);
        data.put("app_name", appName);
        GameEvents.getInstance().trackEventWithParams("floating_ball_hide", data);
    }

    public static void reportUpgrade(String eventKey, String upgradeVer, String upgradeUrl,
                                     String upgradeMd5, long upgradeSize) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("app_ver", DeviceInfo3.getAppVersion());
        data.put("upgrade_ver", upgradeVer);
        data.put("upgrade_url", upgradeUrl);
        data.put("upgrade_md5", upgradeMd5);
        data.put("upgrade_size", upgradeSize);
        GameEvents.getInstance().trackEventWithParams(eventKey, data);
    }

    /**
     * Optional fields are added only when non-null and non-empty, since TextUtils.isEmpty treats
     * null as empty. popup_id is always put, even if null.
     */
    public static void reportPopup(String eventKey, String popupId, String popupUsercenter,
                                   String popupUrl, String popupCopy) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("popup_id", popupId);
        if (!TextUtils.isEmpty(popupUsercenter)) {
            data.put("popup_usercenter", popupUsercenter);
        }
        if (!TextUtils.isEmpty(popupUrl)) {
            data.put("popup_url", popupUrl);
        }
        if (!TextUtils.isEmpty(popupCopy)) {
            data.put("popup_copy", popupCopy);
        }
        GameEvents.getInstance().trackEventWithParams(eventKey, data);
    }

    public static void reportAppInit() {
        HashMap<String, Object> data = new HashMap<>();
        data.put("app_ver", DeviceInfo3.getAppVersion());
        GameEvents.getInstance().trackEventWithParams("init_sdk", data);
    }

    /**
     * Package-private. A count of zero or below sends nothing, so only positive online_time values
     * are reported.
     */
    static void reportRoleOnlineTime(String accountId, String roleId, String roleName, String roleLevel,
                                     String serverId, String serverName, long onlineSeconds) {
        if (onlineSeconds <= 0) {
            return;
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put("account_id", accountId);
        data.put("role_id", roleId);
        data.put("role_name", roleName);
        data.put("role_level", roleLevel);
        data.put("server", serverId);
        data.put("server_name", serverName);
        data.put("online_time", onlineSeconds);
        GameEvents.getInstance().trackEventWithParams("role_online_time", data);
    }

    /**
     * Builds the GameEvents configuration and initialises the singleton. In cacheMode the udid is
     * left unset and skipDeviceInfo is true. Otherwise the udid comes from UserSessionManager and
     * device info is collected.
     */
    public static void reportLogin(String gameAppId, String channel, boolean logEnabled, boolean cacheMode) {
        GameEvents.GameEventConfig config = new GameEvents.GameEventConfig();
        config.key = "https://events.analytics.example";
        // The "game" suffix is appended directly to the internal root path, with no separator
        // added here.
        config.cacheDir = SecureFileCodec.StoragePaths.getInternalRoot(MuMuApiImpl.getApplication()) + "game";
        config.debug = logEnabled;
        config.appId = gameAppId;
        config.project = "mumusdk";
        config.sdkVersion = "3.2.50";
        if (!cacheMode) {
            config.udid = UserSessionManager.getInstance().getDeviceId();
        }
        config.skipDeviceInfo = cacheMode;
        config.sdkChannel = channel;
        GameEvents.getInstance().init(config);
    }
}
