// Stand-in for the MuMu shared-SDK app (com.obbedex.shared.sdk, outside code, not installed here):
// the app is absent, so it never approves this package (isEnableSharedLibraryInner answers false) and the
// shared path stays off; init answers failed, the other calls do nothing.
package com.obbedex.shared.services.core;

import android.app.Activity;

import com.obbedex.shared.services.external.MuMuGameEventType;
import com.obbedex.shared.services.external.MuMuGlobalEventCallback;
import com.obbedex.shared.services.external.MuMuInitCallback;
import com.obbedex.shared.services.external.MuMuLoginCallback;
import com.obbedex.shared.services.external.MuMuPayCallback;
import com.obbedex.shared.services.external.MuMuQuitCallback;

import java.util.HashMap;
import java.util.Map;

public class MuMuApiImpl {
    private static final MuMuApiImpl INSTANCE = new MuMuApiImpl();
    private final Map<String, String> features = new HashMap<String, String>();

    public static MuMuApiImpl getInstance() {
        return INSTANCE;
    }

    public boolean isEnableSharedLibraryInner(Activity activity, int sdkVersion, String packageName) {
        return false;
    }

    public Map<String, String> clientFeature() {
        return features;
    }

    public void exit() {
    }

    public void init(Activity activity, MuMuInitCallback callback) {
        if (callback != null) {
            callback.onFailed();
        }
    }

    public void init(Activity activity, String appId, String appKey, boolean debugService, MuMuInitCallback callback) {
        init(activity, callback);
    }

    public void kill() {
    }

    public void login(Activity activity, MuMuLoginCallback callback) {
    }

    public void logout(Activity activity) {
    }

    public void pay(Activity activity, String s1, String s2, String s3, String s4, String s5, String s6, String s7, String s8, MuMuPayCallback callback) {
    }

    public void quit(Activity activity, MuMuQuitCallback callback) {
    }

    public void registerLoginCallback() {
    }

    public void setAllowWebViewPreload(boolean allow) {
    }

    public void setDebugMode(boolean debug) {
    }

    public void setMuMuGlobalEventCallback(MuMuGlobalEventCallback callback) {
    }

    public void splash(Activity activity) {
    }

    public void uploadGameEvent(Activity activity, MuMuGameEventType eventType, String roleId, String roleName, long roleLevel,
                                String serverId, String serverName, String vipLevel, String balance, long partyId, long roleCTime, long vipValue) {
    }

    public void uploadGameEvent(Activity activity, MuMuGameEventType eventType, String roleId, String roleName,
                                String roleLevel, String serverId, String serverName) {
    }

    public void uploadGameEvent(Activity activity, HashMap<String, Object> map) {
    }
}
