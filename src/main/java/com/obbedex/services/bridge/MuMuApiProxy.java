/*
 * Routes the game-facing MuMu SDK calls either to a shared-library implementation or to a locally
 * supplied one. Each call checks enableSharedLibrary, which needs both static gates in
 * MuMuSharedClient and a non-null shared instance. Before the local init starts, init runs
 * beforeInit, which sets the inner gate from an installed-version check and the shared library's
 * own approval. Most operations try the shared implementation, return if it succeeds, and fall
 * back to the local one when the gate is closed or the shared call throws. A few settings go to
 * the local implementation first and are then copied to the shared one. Shared callbacks and types
 * are converted to the local ones before they reach the caller.
 */
package com.obbedex.services.bridge;

import android.app.Activity;
import android.util.Log;

import com.obbedex.services.external.MuMuApiInterface;
import com.obbedex.services.external.MuMuGlobalEventCallback;
import com.obbedex.services.external.MuMuInitCallback;
import com.obbedex.services.external.MuMuLoginCallback;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.external.MuMuPayCallback;
import com.obbedex.services.external.MuMuQuitCallback;
import com.obbedex.services.external.hex.SensorTrackManager;
import com.obbedex.services.external.hex.SharedInitResult;
import com.obbedex.services.external.hex.SharedStatDispatcher;
import com.obbedex.services.external.hex.TrackApiDispatcher;
import com.obbedex.shared.services.core.MuMuApiImpl;
import com.obbedex.shared.services.external.MuMuGameEventType;

import java.util.HashMap;
import java.util.Map;

public class MuMuApiProxy implements MuMuApiInterface, MuMuSharedProxy {
    private final static String TAG = "MuMuApiProxy";

    /**
     * Local implementation passed in by the caller. It is used whenever the shared path is
     * disabled or fails, and the four setter-style methods that update both sides always call it
     * first.
     */
    private final MuMuApiInterface mMuMuApi;
    /**
     * Process-wide shared singleton, or null when obtaining it threw. Because the field is final,
     * a null here keeps enableSharedLibrary false for the whole life of this proxy.
     */
    private final MuMuApiImpl mShareMuMuApi;

    public MuMuApiProxy(MuMuApiInterface muMuApi) {
        this.mMuMuApi = muMuApi;
        MuMuApiImpl muMuApi2;
        // Catching Throwable rather than Exception means errors, such as a class that cannot be
        // loaded, also leave the field null instead of failing construction.
        try {
            muMuApi2 = MuMuApiImpl.getInstance();
            Log.w(TAG, "MuMuApiProxy: get shared MuMuApiImpl == " + muMuApi2);
        } catch (Throwable t) {
            muMuApi2 = null;
            Log.w(TAG, "MuMuApiProxy: get shared MuMuApiImpl == null");
        }
        this.mShareMuMuApi = muMuApi2;
    }

    /**
     * Enables the shared library only when the installed shared SDK is recent enough
     * and the shared SDK itself approves this package.
     */
    private void beforeInit(Activity activity) {
        // Without a shared instance, the inner gate keeps whatever value it already holds; it is
        // not cleared here.
        if (mShareMuMuApi == null) {
            return;
        }

        try {
            boolean versionEligible = isSharedVersionEligible(activity);
            boolean sharedSelfApproved = false;
            try {
                // The approval call gets the same constant 394 that the version check uses, plus
                // the package name. If the call throws, approval stays false and the gate closes.
                sharedSelfApproved = mShareMuMuApi.isEnableSharedLibraryInner(activity, 394, activity.getPackageName());
            } catch (Throwable t) {
                t.printStackTrace();
            }
            Log.w(TAG, "beforeInit: versionEligible=" + versionEligible + ", sharedSelfApproved=" + sharedSelfApproved);
            // The gate opens only when both checks pass. For example, an installed versionCode of
            // 400 with approval false still sets it to false.
            MuMuSharedClient.setEnableSharedLibraryInner(versionEligible && sharedSelfApproved);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public Map<String, String> clientFeature() {
        // Returns the shared feature map when the gate is open and the call succeeds; otherwise it
        // returns the local map.
        if (enableSharedLibrary()) {
            try {
                return mShareMuMuApi.clientFeature();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return mMuMuApi.clientFeature();
    }

    @Override
    public boolean enableSharedLibrary() {
        // The gates are read on every call rather than cached, so a change to the static gates
        // after construction takes effect at once.
        return (MuMuSharedClient.isEnableSharedLibrary() && mShareMuMuApi != null);
    }

    @Override
    public void exit() {
        // When the shared exit returns normally, the local exit is skipped; if it throws, the
        // local exit runs instead. kill, logout, splash, login, pay, quit and the map-based event
        // upload use the same pattern: try shared, return, else fall back.
        if (enableSharedLibrary()) {
            try {
                mShareMuMuApi.exit();
                return;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        mMuMuApi.exit();
    }

    @Override
    public void init(final Activity activity, final MuMuInitCallback callback) {
        // The gate must be set before the local init starts, because the wrapped onSuccess below
        // reads it to decide whether to start the shared init.
        beforeInit(activity);
        // Wraps the caller's callback. Failure and privacy results pass straight through, while
        // success is forwarded first and then starts the shared init, so the shared init never
        // runs if the local init fails.
        MuMuInitCallback callback1 = new MuMuInitCallback() {
            @Override
            public void onFailed() {
                callback.onFailed();
            }

            @Override
            public void onPrivacyResult(boolean isSuccess) {
                callback.onPrivacyResult(isSuccess);
            }

            @Override
            public void onSuccess() {
                callback.onSuccess();
                if (enableSharedLibrary()) {
                    try {
                        // The shared init reports through its own internal callback and never
                        // through the caller's. An exception here is only logged, since the caller
                        // has already been told of success.
                        mShareMuMuApi.init(activity, createSharedMuMuInitCallback());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        };
        mMuMuApi.init(activity, callback1);
    }

    @Override
    public void init(final Activity activity, final String appId, final String appKey, final boolean usingDebugService, final MuMuInitCallback callback) {
        // Same order as the two-argument init, with appId, appKey and the debug flag passed to
        // both the local and the shared init.
        beforeInit(activity);
        MuMuInitCallback callback1 = new MuMuInitCallback() {
            @Override
            public void onFailed() {
                callback.onFailed();
            }

            @Override
            public void onPrivacyResult(boolean isSuccess) {
                callback.onPrivacyResult(isSuccess);
            }

            @Override
            public void onSuccess() {
                callback.onSuccess();
                if (enableSharedLibrary()) {
                    try {
                        mShareMuMuApi.init(activity, appId, appKey, usingDebugService, createSharedMuMuInitCallback());
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        };
        mMuMuApi.init(activity, appId, appKey, usingDebugService, callback1);
    }

    @Override
    public void kill() {
        if (enableSharedLibrary()) {
            try {
                mShareMuMuApi.kill();
                return;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        mMuMuApi.kill();
    }

    @Override
    public void login(Activity activity, final MuMuLoginCallback callback) {
        if (enableSharedLibrary()) {
            try {
                // The caller's callback is a different type from the one the shared library takes,
                // so an adapter converts each shared login result into a local MuMuLoginInfo
                // before forwarding it.
                mShareMuMuApi.login(activity, new com.obbedex.shared.services.external.MuMuLoginCallback() {
                    @Override
                    public void onEvent(com.obbedex.shared.services.external.MuMuLoginInfo loginInfo) {
                        callback.onEvent(convert(loginInfo));
                    }
                });
                return;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        // Reached when the gate is closed or the shared login call threw; the caller's original
        // callback is passed through unwrapped.
        mMuMuApi.login(activity, callback);
    }

    @Override
    public void logout(Activity activity) {
        if (enableSharedLibrary()) {
            try {
                mShareMuMuApi.logout(activity);
                return;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        mMuMuApi.logout(activity);
    }

    @Override
    public void pay(Activity activity, String extras, String serverId, String roleId, String productId, String productDesc, String roleName, String koPayToken, String amount, final MuMuPayCallback callback) {
        if (enableSharedLibrary()) {
            try {
                // The result code goes to the caller's callback unchanged.
                mShareMuMuApi.pay(activity, extras, serverId, roleId, productId, productDesc, roleName, koPayToken, amount, new com.obbedex.shared.services.external.MuMuPayCallback() {
                    @Override
                    public void onFinished(int code) {
                        callback.onFinished(code);
                    }
                });
                return;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        mMuMuApi.pay(activity, extras, serverId, roleId, productId, productDesc, roleName, koPayToken, amount, callback);
    }

    @Override
    public void quit(Activity activity, final MuMuQuitCallback callback) {
        if (enableSharedLibrary()) {
            try {
                // Cancel and confirm are forwarded one to one.
                mShareMuMuApi.quit(activity, new com.obbedex.shared.services.external.MuMuQuitCallback() {
                    @Override
                    public void onCancel() {
                        callback.onCancel();
                    }

                    @Override
                    public void onConfirm() {
                        callback.onConfirm();
                    }
                });
                return;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        mMuMuApi.quit(activity, callback);
    }

    @Override
    public void registerLoginCallback() {
        // The local registration always happens, and the shared one is added on top; a failure in
        // the shared one is only logged. setAllowWebViewPreload and setDebugMode follow the same
        // order.
        mMuMuApi.registerLoginCallback();
        if (enableSharedLibrary()) {
            try {
                mShareMuMuApi.registerLoginCallback();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void setAllowWebViewPreload(boolean allowWebViewPreload) {
        mMuMuApi.setAllowWebViewPreload(allowWebViewPreload);
        if (enableSharedLibrary()) {
            try {
                mShareMuMuApi.setAllowWebViewPreload(allowWebViewPreload);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void setDebugMode(boolean isDebug) {
        mMuMuApi.setDebugMode(isDebug);
        if (enableSharedLibrary()) {
            try {
                mShareMuMuApi.setDebugMode(isDebug);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void setMuMuGlobalEventCallback(final MuMuGlobalEventCallback callback) {
        // The caller's callback is registered locally as it is. A shared-side adapter is also
        // installed that forwards UI visibility changes and logout codes to it.
        mMuMuApi.setMuMuGlobalEventCallback(callback);
        if (enableSharedLibrary()) {
            try {
                mShareMuMuApi.setMuMuGlobalEventCallback(new com.obbedex.shared.services.external.MuMuGlobalEventCallback() {
                    @Override
                    public void isShowingSdkUI(boolean isShowing) {
                        // These null checks let a null callback be registered without the adapter
                        // throwing when the shared library later reports an event.
                        if (callback != null) {
                            callback.isShowingSdkUI(isShowing);
                        }
                    }

                    @Override
                    public void onLogout(int code) {
                        if (callback != null) {
                            callback.onLogout(code);
                        }
                    }
                });
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public void splash(Activity activity) {
        if (enableSharedLibrary()) {
            try {
                mShareMuMuApi.splash(activity);
                return;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        mMuMuApi.splash(activity);
    }

    @Override
    public void uploadGameEvent(Activity activity, com.obbedex.services.external.MuMuGameEventType eventType, String roleId, String roleName, long roleLevel,
                                String serverId, String serverName, String vipLevel, String balance, long partyId, long roleCTime, long vipValue) {
        // When the gate is open, the event type is converted and sent to the shared library. Any
        // throw, including one from the conversion, falls back to the local upload with the
        // original type, and the else branch makes the same local call.
        if (enableSharedLibrary()) {
            try {
                MuMuGameEventType eventType2 = convert(eventType);
                mShareMuMuApi.uploadGameEvent(activity, eventType2, roleId, roleName, roleLevel, serverId, serverName, vipLevel, balance, partyId, roleCTime, vipValue);
                return;
            } catch (Throwable t) {
                t.printStackTrace();
            }
            mMuMuApi.uploadGameEvent(activity, eventType, roleId, roleName, roleLevel, serverId, serverName, vipLevel, balance, partyId, roleCTime, vipValue);
        } else {
            mMuMuApi.uploadGameEvent(activity, eventType, roleId, roleName, roleLevel, serverId, serverName, vipLevel, balance, partyId, roleCTime, vipValue);
        }
    }

    @Override
    public void uploadGameEvent(Activity activity, com.obbedex.services.external.MuMuGameEventType eventType, String roleId, String roleName,
                                String roleLevel, String serverId, String serverName) {
        // Same routing as the long form, but roleLevel is passed as a string.
        if (enableSharedLibrary()) {
            try {
                MuMuGameEventType eventType2 = convert(eventType);
                mShareMuMuApi.uploadGameEvent(activity, eventType2, roleId, roleName, roleLevel, serverId, serverName);
                return;
            } catch (Throwable t) {
                t.printStackTrace();
            }
            mMuMuApi.uploadGameEvent(activity, eventType, roleId, roleName, roleLevel, serverId, serverName);
        } else {
            mMuMuApi.uploadGameEvent(activity, eventType, roleId, roleName, roleLevel, serverId, serverName);
        }
    }

    @Override
    public void uploadGameEvent(Activity activity, HashMap<String, Object> hashMap) {
        if (enableSharedLibrary()) {
            try {
                mShareMuMuApi.uploadGameEvent(activity, hashMap);
                return;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        mMuMuApi.uploadGameEvent(activity, hashMap);
    }

    /**
     * Maps local event types to shared ones by identity. LOGIN_SUCCESS, ROLE_CREATE_SUCCESS and
     * ROLE_UPGRADE map to the shared constants of the same name, and every other value, null
     * included, becomes ROLE_REPORT.
     */
    private MuMuGameEventType convert(com.obbedex.services.external.MuMuGameEventType eventType) {
        if (eventType == com.obbedex.services.external.MuMuGameEventType.LOGIN_SUCCESS) {
            return MuMuGameEventType.LOGIN_SUCCESS;
        }
        if (eventType == com.obbedex.services.external.MuMuGameEventType.ROLE_CREATE_SUCCESS) {
            return MuMuGameEventType.ROLE_CREATE_SUCCESS;
        }
        if (eventType == com.obbedex.services.external.MuMuGameEventType.ROLE_UPGRADE) {
            return MuMuGameEventType.ROLE_UPGRADE;
        }
        if (eventType == com.obbedex.services.external.MuMuGameEventType.ROLE_REPORT) {
            return MuMuGameEventType.ROLE_REPORT;
        }
        return MuMuGameEventType.ROLE_REPORT;
    }

    /**
     * Copies each of the eleven fields of the shared login info into a new local object. A null
     * argument throws NullPointerException inside the login adapter, outside the try in login.
     */
    private MuMuLoginInfo convert(com.obbedex.shared.services.external.MuMuLoginInfo loginInfo) {
        MuMuLoginInfo loginInfo2 = new MuMuLoginInfo();
        loginInfo2.setSource(loginInfo.getSource());
        loginInfo2.setCode(loginInfo.getCode());
        loginInfo2.setMsg(loginInfo.getMsg());
        loginInfo2.setUid(loginInfo.getUid());
        loginInfo2.setGameUserToken(loginInfo.getGameUserToken());
        loginInfo2.setNickName(loginInfo.getNickName());
        loginInfo2.setUserToken(loginInfo.getUserToken());
        loginInfo2.setBindMobile(loginInfo.isBindMobile());
        loginInfo2.setSetPsw(loginInfo.isSetPsw());
        loginInfo2.setRegister(loginInfo.isRegister());
        loginInfo2.setBindWechat(loginInfo.isBindWechat());
        return loginInfo2;
    }

    /**
     * Callback used only for the shared init; failure and privacy results are ignored. On success
     * it links the tracking singletons: SharedInitResult becomes SensorTrackManager's interceptor,
     * and TrackApiDispatcher becomes SharedStatDispatcher's track interceptor.
     */
    private com.obbedex.shared.services.external.MuMuInitCallback createSharedMuMuInitCallback() {
        return new com.obbedex.shared.services.external.MuMuInitCallback() {
            @Override
            public void onFailed() {
            }

            @Override
            public void onPrivacyResult(boolean isSuccess) {
            }

            @Override
            public void onSuccess() {
                SensorTrackManager.getInstance().setInterceptor(SharedInitResult.getInstance());
                SharedStatDispatcher.getInstance().setTrackInterceptor(TrackApiDispatcher.getInstance());
            }
        };
    }

    /**
     * Reads the installed versionCode of the package named by SharedConstants.SHARED_PACKAGE_NAME
     * and compares it with 394. For example, 393 gives false, and 394 or higher gives true.
     */
    private static boolean isSharedVersionEligible(Activity activity) {
        try {
            int sharedVersionCode = activity.getPackageManager()
                    .getPackageInfo(SharedConstants.SHARED_PACKAGE_NAME, 0)
                    .versionCode;
            Log.w(TAG, "isSharedVersionEligible: shared=" + sharedVersionCode
                    + ", sdk=" + 394);
            return sharedVersionCode >= 394;
        } catch (Throwable t) {
            Log.w(TAG, "shared version check skipped, fallback gate to permissive", t);
            // Any failure, such as the package not being installed, returns true, so the gate then
            // depends only on the shared library's own approval.
            return true;
        }
    }
}
