/*
 * Runs the SDK's login flows. `login` uses either the first shared saved account or the stored
 * prior login to sign in silently, and otherwise opens the login screen through `LaunchManager`.
 * Both silent paths first call `ensureDeviceId`. It either returns the cached credential id or
 * registers the device and caches its id and key, and only after that does an `HttpApi` request go
 * out with the account token. Server replies come back through `ApiResponseCallback` hooks. These
 * persist the session in `UserSessionManager`, either through `saveLoginInfo` or by updating the
 * prior login in place, and then report to a `LoginCallback`. `saveLoginInfo` is also the
 * persistence step behind `handleVerifyResult` and `notifyLoginResult`.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.util.ApiResponseCallback;

import java.util.ArrayList;

/**
 * 登录辅助工具类。
 */
public class LoginHelper {

    /** 设备初始化结果回调 */
    public interface ReadyCallback {
        /**
         * Receives the device id, either read from the session cache or just returned by the
         * server and stored.
         */
        void onReady(String deviceId);
        /**
         * Receives the error code and message from the device report request.
         */
        void onFail(int errorCode, String errorMsg);
    }

    /** 登录操作状态回调 */
    public interface LoginCallback {
        /**
         * Receives the stored session converted with `convert(102)` by both silent login paths.
         */
        void onLoginSuccess(MuMuLoginInfo loginInfo);
        /**
         * In the shown code, only `loginByToken` calls this, from its `onUserLogout` hook.
         */
        void onLogout(String errorMsg);
        void onLoginFailed(String errorMsg);
        /**
         * Called from each request's `onSettled` hook in addition to the outcome callbacks, so
         * implementations can clean up in one place; it defaults to doing nothing.
         */
        default void onFinished() {}
    }

    /**
     * 执行应用启动时的静默登录流程。
     * 1. 若本地无登录记录，优先尝试共享登录账号自动登录。
     * 2. 若有登录记录，则尝试通过 token 重新登录。
     * 3. 无法静默登录时，拉起用户登录界面。
     */
    public static void login(final Activity activity) {
        // With no stored logins, a shared account saved by another app is the only way to sign in
        // silently.
        if (UserSessionManager.getInstance().isLoginListEmpty()) {
            // The first entry returned by `queryAll` is used; a null or empty list leaves
            // `selectedAccount` null, which forces the login screen below.
            LoginAccount selectedAccount = null;
            ShareLoginManager shareLoginManager = ShareLoginManager.INSTANCE;
            ArrayList<LoginAccount> allAccounts = shareLoginManager.queryAll();
            if (allAccounts != null && allAccounts.size() > 0) {
                selectedAccount = allAccounts.get(0);
            }

            // Silent sign-in needs all three: the upgrade flag, an account, and a non-empty token
            // on that account.
            if (shareLoginManager.hasSavedAccountForUpgrade()
                    && selectedAccount != null && !TextUtils.isEmpty(selectedAccount.getToken())) {
                // The loading dialog stays up until one of the callbacks below dismisses it.
                final ProgressDialog progressDialog = ProgressDialog.createWithText(activity,
                        activity.getResources().getString(ResourceHelper.getResId("string", "mumu_sdk_loading")));
                // Success hands the session to the `MuMuApiImpl` handler. Logout and failure both
                // fall back to `launchWithType(activity, 1)`, the same screen shown when no silent
                // login is possible.
                LoginCallback callback = new LoginCallback() {
                    @Override public void onLoginSuccess(MuMuLoginInfo loginInfo) {
                        progressDialog.dismiss2();
                        MuMuApiImpl.getInstance().getHandler().onLogin(loginInfo);
                    }
                    @Override public void onLogout(String message) {
                        progressDialog.dismiss2();
                        LaunchManager.launchWithType(activity, 1);
                    }
                    @Override public void onLoginFailed(String message) {
                        progressDialog.dismiss2();
                        LaunchManager.launchWithType(activity, 1);
                    }
                    @Override public void onFinished() {
                        progressDialog.dismiss2();
                    }
                };
                loginWithAccount(activity, selectedAccount, callback);
            } else {
                LaunchManager.launchWithType(activity, 1);
            }
        } else {
            // The prior login is reused only if it has a token and still carries the logged-in
            // flag. `onError` in both login paths clears that flag, so a failed attempt sends the
            // next launch to the login screen.
            LoginInfo priorLogin = UserSessionManager.getInstance().getPriorLogin();
            if (priorLogin != null && !TextUtils.isEmpty(priorLogin.getToken()) && priorLogin.isLogin()) {
                final ProgressDialog progressDialog = ProgressDialog.createWithText(activity,
                        activity.getResources().getString(ResourceHelper.getResId("string", "mumu_sdk_loading")));
                // Same callback shape as the shared-account branch: success goes to the API
                // handler and any failure opens the login screen.
                LoginCallback callback = new LoginCallback() {
                    @Override public void onLoginSuccess(MuMuLoginInfo loginInfo) {
                        progressDialog.dismiss2();
                        MuMuApiImpl.getInstance().getHandler().onLogin(loginInfo);
                    }
                    @Override public void onLogout(String message) {
                        progressDialog.dismiss2();
                        LaunchManager.launchWithType(activity, 1);
                    }
                    @Override public void onLoginFailed(String message) {
                        progressDialog.dismiss2();
                        LaunchManager.launchWithType(activity, 1);
                    }
                    @Override public void onFinished() {
                        progressDialog.dismiss2();
                    }
                };
                loginByToken(activity, priorLogin.getToken(), callback);
            } else {
                LaunchManager.launchWithType(activity, 1);
            }
        }
    }

    /**
     * 确保设备已初始化（获取 deviceId 和 deviceKey），回调对应结果。
     * 若已有缓存的 deviceId，直接回调；否则向服务器上报设备信息获取。
     */
    public static void ensureDeviceId(final Activity activity, final ReadyCallback callback) {
        // With a cached id, `onReady` runs synchronously before this method returns and no request
        // is made.
        String deviceId = UserSessionManager.getInstance().getCredentialId();
        if (!TextUtils.isEmpty(deviceId)) {
            callback.onReady(deviceId);
            return;
        }
        HttpApi.getInstance().reportDeviceInfo(new ApiResponseCallback<DeviceInitResult>(activity) {
            @Override public void onSuccess(DeviceInitResult data) {
                // The id and key are stored before `onReady`, so any later call takes the cached
                // branch above.
                UserSessionManager.getInstance().saveCredential(data.getDeviceId(), data.getDeviceKey());
                callback.onReady(data.getDeviceId());
            }
            @Override public void onError(int errorCode, String errorMsg) {
                callback.onFail(errorCode, errorMsg);
            }
        });
    }

    /**
     * 使用共享登录保存的账号自动登录。
     */
    public static void loginWithAccount(final Activity activity, final LoginAccount saveAccount,
                                 final LoginCallback callback) {
        ReadyCallback readyCallback = new ReadyCallback() {
            @Override public void onReady(String deviceId) {
                // The shared account's token is what gets sent as the hash argument of
                // `fetchTicketByHash`.
                final String username = saveAccount.getToken();
                HttpApi.getInstance().fetchTicketByHash(username,
                        new ApiResponseCallback<LoginResponse>(activity) {
                            // Builds the ticket URL and hands it to `LoginVerifier`. When the
                            // verification cannot be cancelled and a user token is present, the
                            // session is saved first, with an empty mobile.
                            @Override public String handleVerify(LoginResponse data) {
                                String ticketUrl = HttpApi.getInstance().buildTicketUrl(data.getUrl(), data.ticket);
                                if (!data.cancelable && !TextUtils.isEmpty(data.userToken)) {
                                    saveLoginInfo(activity, "", data);
                                }
                                return LoginVerifier.verify(activity, ticketUrl, data.cancelable);
                            }
                            @Override public void onSuccess(LoginResponse data) {
                                // A missing or empty platform token falls back to the shared
                                // account's token before the session is saved.
                                if (data.platformToken == null || data.platformToken.isEmpty()) {
                                    data.platformToken = username;
                                }
                                // The order matters: URLs are cached, the session is saved and
                                // made primary, and only then is the caller told of success. Share
                                // login is enabled last.
                                SdkPrefs.cacheEntryAndOtherUrls(data);
                                LoginInfo savedInfo = saveLoginInfo(activity, "", data);
                                callback.onLoginSuccess(savedInfo.convert(102));
                                SdkPrefs.enableShareLogin();
                            }
                            // Starts device registration in the background with no-op callbacks,
                            // and reports failure at once with an empty message instead of waiting
                            // for it.
                            @Override public void onNeedInit() {
                                LoginHelper.ensureDeviceId(activity, new ReadyCallback() {
                                    @Override public void onReady(String d) {}
                                    @Override public void onFail(int code, String msg) {}
                                });
                                callback.onLoginFailed("");
                            }
                            // Clears the logged-in flag on the prior login, so a later `login`
                            // call skips `loginByToken` for it.
                            @Override public void onError(int code, String msg) {
                                LoginInfo loginInfo = UserSessionManager.getInstance().getPriorLogin();
                                if (loginInfo != null) {
                                    loginInfo.setLogin(false);
                                    UserSessionManager.getInstance().storeLogin(loginInfo);
                                }
                                ToastUtil.showWithDuration(activity, msg, 0);
                                callback.onLoginFailed(msg);
                                // On code 4012 the shared record is removed, so later launches no
                                // longer pick it from `queryAll`.
                                if (code == 4012) {
                                    ShareLoginManager.INSTANCE.removeLoginRecord(saveAccount);
                                }
                            }
                            @Override public void onSettled() {
                                callback.onFinished();
                            }
                        });
            }
            // Device setup failed, so no login request is sent; the user sees the message and the
            // caller gets a failure.
            @Override public void onFail(int code, String msg) {
                ToastUtil.showWithDuration(activity, msg, 0);
                callback.onLoginFailed(msg);
            }
        };
        // Every request in this method runs only after a device id is available.
        ensureDeviceId(activity, readyCallback);
    }

    /**
     * 通过之前保存的 token 重新登录。
     */
    public static void loginByToken(final Activity activity, final String token,
                             final LoginCallback callback) {
        ensureDeviceId(activity, new ReadyCallback() {
            @Override public void onReady(String deviceId) {
                // Sends the device id together with the stored token.
                HttpApi.getInstance().fetchAccountAlias(deviceId, token,
                        new ApiResponseCallback<LoginResponse.ConfigData>(activity) {
                            // Unlike the shared-account path, nothing is saved before verification
                            // here.
                            @Override public String handleVerify(LoginResponse.ConfigData data) {
                                String ticketUrl = HttpApi.getInstance().buildTicketUrl(data.getUrl(), data.ticket);
                                return LoginVerifier.verify(activity, ticketUrl, data.cancelable);
                            }
                            @Override public void onSuccess(LoginResponse.ConfigData data) {
                                AnalyticsEvents.trackEvent("login_by_token");
                                SdkPrefs.cacheEntryAndOtherUrlsFromData(data);
                                // The existing prior login is updated in place, so its username,
                                // uid and mobile carry over and only the game fields and flags are
                                // refreshed.
                                LoginInfo priorLogin = UserSessionManager.getInstance().getPriorLogin();
                                if (priorLogin != null) {
                                    priorLogin.setPriorLogin(true);
                                    priorLogin.setLogin(true);
                                    priorLogin.setGameToken(data.gameToken);
                                    priorLogin.setGameUid(data.gameUid);
                                    priorLogin.matrixToken = data.matrixToken;
                                    priorLogin.setUserObfId(data.userObfId);
                                    UserSessionManager.getInstance().storeLogin(priorLogin);
                                    EventReporter.setUserObfId(priorLogin.getUserObfId());
                                    Logger2.log("[app <-- sdk] gameInfo");
                                    callback.onLoginSuccess(priorLogin.convert(102));
                                } else {
                                    // A successful reply with no stored prior login is still
                                    // reported as a failure, with an empty message.
                                    callback.onLoginFailed("");
                                }
                            }
                            @Override public void onNeedInit() {
                                LoginHelper.ensureDeviceId(activity, new ReadyCallback() {
                                    @Override public void onReady(String d) {}
                                    @Override public void onFail(int code, String msg) {}
                                });
                                callback.onLoginFailed("");
                            }
                            @Override public void onError(int code, String msg) {
                                LoginInfo loginInfo = UserSessionManager.getInstance().getPriorLogin();
                                if (loginInfo != null) {
                                    loginInfo.setLogin(false);
                                    UserSessionManager.getInstance().storeLogin(loginInfo);
                                }
                                ToastUtil.showWithDuration(activity, msg, 0);
                                callback.onLoginFailed(msg);
                            }
                            @Override public void onSettled() {
                                callback.onFinished();
                            }
                            // Re-adds the prior login through `addLogin` and reports a logout
                            // rather than a failure, then returns true to the response callback.
                            @Override public boolean onUserLogout(String msg) {
                                ToastUtil.showWithDuration(activity, msg, 0);
                                LoginInfo loginInfo = UserSessionManager.getInstance().getPriorLogin();
                                UserSessionManager.getInstance().addLogin(loginInfo);
                                callback.onLogout(msg);
                                return true;
                            }
                        });
            }
            @Override public void onFail(int code, String msg) {
                ToastUtil.showWithDuration(activity, msg, 0);
                callback.onLoginFailed(msg);
            }
        });
    }

    /**
     * 生成验证地址并发起验证；有手机号且不可取消时先保存登录信息。
     */
    public static String handleVerifyResult(Activity activity, String entryMobile, LoginResponse data) {
        // Unlike the shared-account `handleVerify`, the early save here also needs a non-empty
        // `entryMobile`; with `entryMobile` "" nothing is saved even when the verification cannot
        // be cancelled.
        String ticketUrl = HttpApi.getInstance().buildTicketUrl(data.getUrl(), data.ticket);
        if (!TextUtils.isEmpty(entryMobile) && !data.cancelable && !TextUtils.isEmpty(data.userToken)) {
            saveLoginInfo(activity, entryMobile, data);
        }
        return LoginVerifier.verify(activity, ticketUrl, data.cancelable);
    }

    /**
     * 从服务端登录数据构建 LoginInfo 并持久化。
     */
    public static LoginInfo saveLoginInfo(Activity activity, String entryMobile, LoginResponse data) {
        // Builds a fresh session from the response, marked both as prior login and as logged in,
        // with `entryMobile` as its mobile.
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setGameToken(data.gameToken);
        loginInfo.setGameUid(data.gameUid);
        loginInfo.setToken(data.userToken);
        loginInfo.setPlatformToken(data.platformToken);
        loginInfo.setUsername(data.nickName);
        loginInfo.setUid(data.uid);
        loginInfo.setUserObfId(data.userObfId);
        loginInfo.setMobile(entryMobile);
        loginInfo.setRegister(data.register);
        loginInfo.setBindMobile(data.bindMobile);
        loginInfo.setSetPsw(data.setPsw);
        loginInfo.setPriorLogin(true);
        loginInfo.setLogin(true);
        loginInfo.setBindWechat(data.isBindWechat);
        loginInfo.matrixToken = data.matrixToken;
        
        // Stores the session before switching the primary login to it, then opens the SDK page
        // with the game uid and matrix token.
        UserSessionManager.getInstance().storeLogin(loginInfo);
        UserSessionManager.getInstance().switchPrimaryLogin(loginInfo);
        
        SdkFacade.getInstance().openSdkPage(activity, data.gameUid, data.matrixToken);
        EventReporter.setUserObfId(data.userObfId);        
        return loginInfo;
    }

    /**
     * 若当前页面存在，保存登录信息并通知其登录结果。
     */
    public static void notifyLoginResult(Activity activity, String entryMobile, LoginResponse data) {
        // If no page is registered for this activity, nothing is saved and nobody is notified.
        BaseActivityApi pageApi = NavigatorManager.getInstance().findPageByActivity(activity);
        if (pageApi != null) {
            // Saves first, then passes the result converted with `convert(101)` to the page.
            pageApi.notifyLoginSuccess(saveLoginInfo(activity, entryMobile, data).convert(101), activity);
        }    
    }

    /**
     * Immutable holder for one int code, set at construction.
     */
    public static class CodeHolder {
        public final int code;
        public CodeHolder(int code) { this.code = code; }
    }
}
