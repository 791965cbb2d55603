/*
 * Turns a raw API result into one of two subclass hooks, onSuccess or onError, run on the
 * activity's UI thread, and then calls onSettled. onFinish drops everything but onSettled when the
 * activity is gone, and turns a null response into an error. It loops through second verification
 * while the server answers with code 3001, then maps the final code. Certain codes count as
 * success, credential and device errors clear the session and ask for re-initialization a limited
 * number of times, an invalid token leads to logout, and the rest become errors. Each path through
 * onFinish or onException ends by calling onSettled once.
 */
package com.obbedex.services.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.external.hex.BaseResponse;
import com.obbedex.services.external.hex.EventReporter;
import com.obbedex.services.external.hex.JsonUtils2;
import com.obbedex.services.external.hex.LaunchManager;
import com.obbedex.services.external.hex.Logger2;
import com.obbedex.services.external.hex.ResultCallback2;
import com.obbedex.services.external.hex.SdkAlertDialog;
import com.obbedex.services.external.hex.ShareLoginManager;
import com.obbedex.services.external.hex.ResourceHelper;
import com.obbedex.services.external.hex.HttpApi;
import com.obbedex.services.external.hex.UserSessionManager;

public abstract class ApiResponseCallback<T extends BaseResponse> implements ResultCallback2<T> {
    /**
     * Codes are compared with BaseResponse.getCode() in onFinish, and any code not named in its
     * switch falls to the default error branch.
     */
    public static final int API_SUCCESS = 0;
    public static final int API_PARAMS_ERROR = 1001;
    public static final int API_SDK_VERSION_NOT_SUPPORT = 1002;
    public static final int API_SDK_CI_NOT_MATCH = 1006;
    public static final int API_SDK_CI_INVALID = 1007;
    public static final int API_SDK_DEVICE_INFO_INVALID = 1008;
    public static final int API_INVALID_TOKEN = 4001;
    public static final int API_INVALID_PA_TOKEN = 4012;
    public static final int API_INVALID_TOKEN_GAME = 4002;
    public static final int API_CHILD_DEFEND_DISABLE = 4010;
    public static final int API_CHILD_DEFEN_CONSUME_LIMITT = 4011;
    public static final int API_NEED_SET_PASSWORD= 2001;
    public static final int API_ERROR_CODE_NOT_SET_PWS_PAY= 2101;
    public static final int API_ERROR_CODE_PWS_PAY_FAIL= 2102;
    public static final int API_SERVER_ERROR = 5001;//接口后台错误
    public static final int API_MATRIX_SERVER_ERROR = 5006;//矩阵接口后台错误
    public static final int API_WECHAT_QR_CODE_OVERDUE = 1301;//二维码过期
    public static final int API_NEED_SECOND_VERIFY = 3001; //需要二次验证
    public static final int API_BIND_AFTER_WECHAT_LOGIN = 3002; //微信登录和绑定
    public static final int API_WAIT_WECHAT_LOGIN = 1302; //等待微信登录
    public static final int API_SDK_COIN_BALANCE_NO_ENOUGH = 1201;//木币金额不足
    public static final int API_MIX_CREATE_ORDER_ERROR = 1211;//创建订单错误
    private static final int MAX_INIT_TIMES = 3;

    /**
     * Being static, it counts re-initialization attempts across every instance. Once it reaches
     * MAX_INIT_TIMES, the CI and device-info cases report onError instead. Example: responses seen
     * at counts 0, 1 and 2 re-init, and the fourth sees 3 and fails.
     */
    private static int sReInitTimes = 0;

    private final Activity mActivity;

    public ApiResponseCallback(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onException(Exception e) {
        settleWithError(ResourceHelper.getResId("string", "mumu_sdk_login_error_connect_server_fialed"));
    }

    @Override
    public void onFinish(T response) {
        // A finishing or missing activity means no UI work, so the success and error hooks are
        // skipped and only onSettled runs.
        if (mActivity == null || mActivity.isFinishing()) {
            notifySettledSafely();
            return;
        }

        if (response == null) {
            settleWithError(ResourceHelper.getResId("string", "mumu_sdk_unknown_error"));
            return;
        }

        // Repeats because the re-parsed response may again ask for verification, and stops once
        // the code differs or the verify step yields no data.
        while (true) {
            int code = response.getCode();
            if (code != API_NEED_SECOND_VERIFY) {
                break;
            }

            String verifiedJson = handleVerify(response);
            // The default handleVerify returns an empty string, so without an override a 3001
            // response ends as a cancelled-verification error.
            if (TextUtils.isEmpty(verifiedJson)) {
                settleWithError(ResourceHelper.getResId("string", "mumu_sdk_webview_verify_cancel_confirm"));
                return;
            }

            // 返回新的对象
            Class<T> cls = (Class<T>) response.getClass();
            response = JsonUtils2.fromJson(verifiedJson, cls);
            if (response == null) {
                settleWithError(ResourceHelper.getResId("string", "mumu_sdk_webview_verify_data_format_error"));
                return;
            }
        }

        final int code = response.getCode();
        final String responseMsg = response.getMsg();
        // A final copy is needed because response is reassigned in the loop, and the Runnable can
        // capture only effectively final locals.
        final T captured = response;

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The finally block runs onSettled after every branch, including the early returns
                // in the re-init cases.
                try {
                    switch (code) {
                        case API_SDK_CI_NOT_MATCH:
                            if (sReInitTimes >= MAX_INIT_TIMES) {
                                onError(0, captured.getMsg());
                                return;
                            }
                            sReInitTimes++;
                            // Clears stored credentials and logs out all accounts before
                            // onNeedInit, so the subclass starts again without the rejected
                            // credential.
                            UserSessionManager.getInstance().clearCredential();
                            UserSessionManager.getInstance().logoutAll();
                            onNeedInit();
                            return;

                        case API_SDK_CI_INVALID:
                        case API_SDK_DEVICE_INFO_INVALID:
                            if (sReInitTimes >= MAX_INIT_TIMES) {
                                onError(0, captured.getMsg());
                                return;
                            }
                            sReInitTimes++;
                            UserSessionManager.getInstance().clearCredential();
                            UserSessionManager.getInstance().logoutAll();
                            // Unlike the case above, this also replaces the device id and passes
                            // the new one to HttpApi before onNeedInit.
                            UserSessionManager.getInstance().resetDeviceId();
                            UserSessionManager.getInstance().initDeviceId();
                            HttpApi.getInstance().setVersion(UserSessionManager.getInstance().getDeviceId());
                            onNeedInit();
                            return;

                        case API_SUCCESS:
                        // These codes reach onSuccess too, so onSuccess must read the code itself
                        // to tell them apart from 0.
                        case API_ERROR_CODE_NOT_SET_PWS_PAY:
                        case API_ERROR_CODE_PWS_PAY_FAIL:
                        case API_WAIT_WECHAT_LOGIN:
                        case API_BIND_AFTER_WECHAT_LOGIN:
                            onSuccess(captured);
                            break;

                        case API_INVALID_TOKEN:
                            // A subclass that returns true from onUserLogout takes over, and
                            // otherwise the default re-login prompt and logout follow.
                            boolean handled = onUserLogout(captured.getMsg());
                            if (!handled) {
                                promptReLoginDialog(captured.getMsg());
                            }
                            break;

                        case API_INVALID_PA_TOKEN:
                            onError(API_INVALID_PA_TOKEN, captured.getMsg());
                            break;

                        case API_WECHAT_QR_CODE_OVERDUE:
                            onError(API_WECHAT_QR_CODE_OVERDUE, captured.getMsg());
                            break;

                        case API_CHILD_DEFEND_DISABLE:
                            onError(API_CHILD_DEFEND_DISABLE, "");
                            break;

                        case API_PARAMS_ERROR:
                        case API_SDK_VERSION_NOT_SUPPORT:
                        case API_MATRIX_SERVER_ERROR:
                        case API_SERVER_ERROR:
                        case API_NEED_SET_PASSWORD: {
                            onError(0, captured.getMsg());
                            break;
                        }
                        default:
                            // Unknown codes use the server message when present, or else a generic
                            // unknown-error string.
                            if (!TextUtils.isEmpty(responseMsg)) {
                                onError(0, responseMsg);
                            } else {
                                onError(0, mActivity.getResources().getString(ResourceHelper.getResId("string", "mumu_sdk_unknown_error")));
                            }
                    }
                } finally {
                    dispatchSettled();
                }
            }
        });
    }

    private void settleWithError(final int messageResId) {
        if (mActivity == null || mActivity.isFinishing()) {
            notifySettledSafely();
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    onError(0, mActivity.getResources().getString(messageResId));
                } finally {
                    dispatchSettled();
                }
            }
        });
    }

    /**
     * Without an activity, onSettled runs on the current thread, and otherwise it is posted to the
     * UI thread like the other hooks.
     */
    private void notifySettledSafely() {
        if (mActivity == null) {
            dispatchSettled();
            return;
        }
        mActivity.runOnUiThread(ApiResponseCallback.this::dispatchSettled);
    }

    private void dispatchSettled() {
        // Exceptions from onSettled are logged and not rethrown, so they do not escape the
        // Runnable on the UI thread.
        try {
            onSettled();
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Runs on the thread that called onFinish, not the UI thread. An override returns the JSON of
     * the verified response, and an empty or null result counts as a cancel.
     */
    protected String handleVerify(T response) {
        return "";
    }

    protected void promptReLoginDialog(String message) {
        // A non-empty message shows a dialog that cannot be cancelled, and logout happens only
        // when its confirm button is pressed. An empty message logs out at once.
        if (!TextUtils.isEmpty(message)) {
            new SdkAlertDialog.Builder(mActivity).setMessage(message).setCancelable(false).setPositiveButton(ResourceHelper.getResId("string", "mumu_sdk_alert_confirm"), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishLogout();
                }
            }).show();
        } else {
            finishLogout();
        }
    }

    private void finishLogout() {
        // Marks the stored login as logged out and clears its three tokens, then saves it and
        // removes it from shared logins. With no valid login, only the notification and launch
        // below run.
        LoginInfo loginInfo = UserSessionManager.getInstance().getValidLogin();
        if (loginInfo != null) {
            loginInfo.setLogin(false);
            EventReporter.onLogout();
            loginInfo.setToken(null);
            loginInfo.setPlatformToken(null);
            loginInfo.setGameToken(null);
            UserSessionManager.getInstance().storeLogin(loginInfo);
            ShareLoginManager.INSTANCE.removeLoginInfo(loginInfo);
        }
        // notify about logout
        MuMuApiImpl.getInstance().getHandler().onLogout(205);
        LaunchManager.launchWithType(mActivity, 1);
    }

    /**
     * Called after the CI or device-info reset so a subclass can re-run initialization, and does
     * nothing by default.
     */
    public void onNeedInit() {
    }

    public void onSettled() {
    }

    public boolean onUserLogout(String msg) { //false 则默认进行finishLogout操作
        return false;
    }

    /**
     * Both abstract hooks run on the UI thread, since every call to them is made inside
     * runOnUiThread.
     */
    public abstract void onSuccess(T response);

    public abstract void onError(int errorCode, String errorMsg);
}
