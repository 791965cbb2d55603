/*
 * Base for login pages. It sends account login, token login and SMS-code requests through HttpApi
 * and turns each response into calls to hooks that are empty here. Subclasses supply a page type,
 * which names the page in event reports and keys the saved recent-account list. Requests take
 * their Activity from mAc or else getActivity(), and are skipped silently when neither exists.
 * Reporting and account saving are posted to the handler of the login host found for mAc.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.util.ApiResponseCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录 Fragment 基类
 */
public abstract class LoginFragment extends BaseFragment {
    public static String KEY_FROM = "from";
    public static String KEY_LOGIN_FROM = "login_from";
    public static String KEY_IS_BIND_PHONE = "is_bind_phone";

    /**
     * 获取当前页面的 Type
     */
    public abstract int getPageType();
    /**
     * Hook for the SMS code result: true with the server message on success, false with the error
     * message on failure.
     */
    public void onResult(boolean result, String msg) {
    }

    /**
     * 根据 Type 获取页面名称
     *
     * @return type 对应的页面名称
     */
    public static String getPageNameById(int type) {
        String str;
        // Types 1 to 14 each map to a fixed page label; any other type, including 0, gives the
        // empty string.
        switch (type) {
            case 1:
                str = "\u624b\u673a(\u77ed\u4fe1)\u767b\u5f55\u9875\u9762";
                break;
            case 2:
                str = "\u5bc6\u7801\u767b\u5f55\u9875\u9762";
                break;
            case 3:
                str = "\u5fae\u4fe1\u767b\u5f55\u9875\u9762";
                break;
            case 4:
                str = "\u5df2\u6709\u8d26\u53f7(\u5feb\u901f\u767b\u5f55)\u9875\u9762";
                break;
            case 5:
                str = "ID\u6ce8\u518c\u9875\u9762";
                break;
            case 6:
                str = "\u5df2\u6709\u8d26\u53f7\u70b9\u51fb\u4efb\u610f\u8d26\u53f7\u8fdb\u884c\u767b\u5f55\u540e-\u767b\u5f55\u5931\u8d25\u5f39\u7a97";
                break;
            case 7:
                str = "ID\u6ce8\u518c-\u624b\u673a\u53f7\u9875\u9762";
                break;
            case 8:
                str = "\u5fae\u4fe1\u767b\u5f55-\u624b\u673a\u53f7\u9875\u9762";
                break;
            case 9:
                str = "ID\u6ce8\u518c-\u7ed1\u5b9a\u6210\u529f\u9875\u9762";
                break;
            case 10:
                str = "\u5fae\u4fe1\u767b\u5f55-\u7ed1\u5b9a\u6210\u529f\u9875\u9762";
                break;
            case 11:
                str = "\u9690\u79c1\u534f\u8bae\u4e8c\u6b21\u786e\u8ba4\u5f39\u7a97";
                break;
            case 12:
                str = "\u9000\u51fa\u767b\u5f55\u4e8c\u6b21\u786e\u8ba4\u5f39\u7a97";
                break;
            case 13:
                str = "ID\u6ce8\u518c-\u8df3\u8fc7\u7ed1\u5b9a\u6210\u529f\u9875\u9762";
                break;
            case 14:
                str = "\u5fae\u4fe1\u767b\u5f55-\u8df3\u8fc7\u7ed1\u5b9a\u6210\u529f\u9875\u9762";
                break;
            default:
                str = "";
                break;
        }
        return str;
    }
    /**
     * Hooks left empty for concrete pages. The request flows here call onLoginFailed, while the
     * account and SMS callbacks call onLoginFailedWithAccount and onResult.
     */
    public void onLoginStateChanged(final String id, final String weChat, final boolean flag) {
    }

    public void onLoginFinished(final int code, final String msg, final boolean success) {
    }

    public void onSmsResult(final String phone, final String reason, final boolean success) {
    }

    public void onLoadingChanged(final boolean visible) {
    }

    public void onPageShow() {
    }

    public void onStateChanged(final String state, final boolean visible) {
    }

    /**
     * 请求 Sms 手机验证码
     */
    public void sendSmsCode(final String token, final String phone) {
        // The event is reported and tracked even when no Activity is available and the request
        // itself is skipped.
        this.sendSmsRequest(token, phone);
        this.reportEvent("\u83b7\u53d6\u9a8c\u8bc1\u7801");
        AnalyticsEvents.trackEvent("login_sms_send");
    }

    /**
     * 调用账号登录
     */
    public void loginWithCredentials(final String autoId, final String account, final String password) {
        // Prefers the stored mAc and falls back to getActivity(). With neither available, nothing
        // is sent and no hook is called.
        Activity activity = this.mAc;
        if (activity == null) {
            activity = this.getActivity();
        }
        if (activity == null) {
            return;
        }
        // The same Activity is used both as the base callback's host and for saving the login
        // info.
        HttpApi.getInstance().loginWithCredentials(autoId, account, password, new AccountLoginCallback(this, activity, activity, account));
    }

    /**
     * 使用 token 登录
     */
    public void loginByToken(final String token) {
        Activity activity = this.mAc;
        if (activity == null) {
            activity = this.getActivity();
        }
        if (activity == null) {
            return;
        }
        final Activity activity2 = activity;
        // Works like AccountLoginCallback, but reports through onLoginFailed without an account
        // and passes the response's nickname to verification.
        HttpApi.getInstance().loginByTokenRequest(token, new ApiResponseCallback<LoginResponse>(activity) {
            @Override
            protected String handleVerify(LoginResponse result) {
                if (result == null) {
                    // For a null response, the empty string is returned instead of resolving
                    // verification.
                    return "";
                }
                return LoginHelper.handleVerifyResult(activity2, result.nickName, result);
            }

            @Override
            public void onError(int code, String msg) {
                LoginFragment.this.onLoginFailed(null, code, msg);
            }

            @Override
            public void onFinish(LoginResponse result) {
                if (result == null) {
                    // A null result still reaches the base handling here, whereas
                    // AccountLoginCallback ignores it.
                    super.onFinish(null);
                    return;
                }
                int code = result.getCode();
                // 0、2001、3001 直接回调登录结果，其余交给父类处理
                if (code != 0 && code != 2001 && code != 3001) {
                    super.onFinish(result);
                } else {
                    // Only these three codes are posted to the main thread; onSuccess calls the
                    // hook directly without posting.
                    HttpApi.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            LoginFragment.this.onLoginFailed(result, -1, null);
                        }
                    });
                }
            }

            @Override
            public void onSuccess(LoginResponse result) {
                LoginFragment.this.onLoginFailed(result, -1, null);
            }
        });
    }

    /**
     * Receives either a response with code -1 and a null message, or a null response with the
     * error code and message; onLoginFailed follows the same pattern.
     */
    public void onLoginFailedWithAccount(LoginResponse result, String account, int code, String msg) {
    }

    public void onLoginFailed(LoginResponse result, int code, String msg) {
    }

    /**
     * Package-private so SmsInitCallback can send the same request again once the device is set
     * up.
     */
    void sendSmsRequest(String token, String phone) {
        Activity currentActivity = this.mAc;
        Activity activity = currentActivity;
        if (currentActivity == null) {
            activity = this.getActivity();
        }

        if (activity == null) {
            return;
        }
        // A new callback per request carries the token and phone, which lets it resend the whole
        // request after onNeedInit.
        this.ensureDeviceAndRequest(token, phone, new SmsCodeCallback(this, activity, activity, token, phone));
    }

    private void ensureDeviceAndRequest(String token, String phone, ApiResponseCallback<BaseResponse> callback) {
        // Without a session manager, nothing is sent and the callback is never notified.
        UserSessionManager store = UserSessionManager.getInstance();
        if (store == null) {
            return;
        }

        // With no stored credential id, the device is initialized first, and the code is requested
        // only after initialization succeeds.
        if (TextUtils.isEmpty(store.getCredentialId())) {
            Activity currentActivity = this.mAc;
            Activity activity = currentActivity;
            if (currentActivity == null) {
                activity = this.getActivity();
            }

            if (activity == null) {
                return;
            }

            HttpApi.getInstance().initDevice(new ApiResponseCallback<DeviceInitResult>(activity) {
                @Override
                public void onError(int code, String msg) {
                    // Initialization errors go to the SMS callback, so the page learns of them
                    // through onResult.
                    if (callback != null) {
                        callback.onError(code, msg);
                    }

                }

                @Override
                public void onSuccess(DeviceInitResult result) {
                    if (result != null) {
                        // A null result skips saving the credential but still goes on to the
                        // request.
                        UserSessionManager.getInstance().saveCredential(result.getDeviceId(), result.getDeviceKey());
                    }

                    LoginFragment.this.requestVerifyCode(token, phone, callback);
                }
            });
        } else {
            this.requestVerifyCode(token, phone, callback);
        }
    }

    private void requestVerifyCode(String token, String phone, ApiResponseCallback<BaseResponse> callback) {
        // A non-empty token selects the token-based request; otherwise the code is requested by
        // phone alone.
        if (!TextUtils.isEmpty(token)) {
            HttpApi.getInstance().requestVerifyCodeByToken(token, phone, callback);
        } else {
            HttpApi.getInstance().requestVerifyCodeByPhone(phone, callback);
        }

    }

    /**
     * 保存历史登录账号
     */
    public void saveRecentAccount(final String account) {
        // A null account is ignored, and without a handler nothing is saved.
        if (account == null) {
            return;
        }
        final Handler handler = this.getHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        Activity activityContext = LoginFragment.this.getActivityContext();
                        if (activityContext == null) {
                            return;
                        }
                        int pageType = LoginFragment.this.getPageType();
                        // The saved list is kept separately for each page type.
                        List<String> savedAccounts = SdkPrefs.getLoginShareAccounts(activityContext, pageType);
                        ArrayList<String> accounts = new ArrayList<>();
                        if (savedAccounts != null) {
                            accounts.addAll(savedAccounts);
                        }
                        // 最近登录的账号放在最前面
                        accounts.remove(account);
                        // Removing first keeps each account only once: saving b into [a, b, c]
                        // gives [b, a, c].
                        accounts.add(0, account);

                        SdkPrefs.saveLoginShareAccounts(activityContext, pageType, accounts);
                    } catch (Exception e) {
                        // Any failure while reading or saving is logged, and the stored list is
                        // not changed.
                        Logger2.log(e);
                    }

                }
            });
        }
    }

    /**
     * 上报事件
     */
    public void reportEvent(final String name) {
        // Without a host handler the event is dropped; otherwise it is sent with the label from
        // getPageName.
        Handler handler = this.getHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    LegacySdkApi.updateCredentials(name, LoginFragment.this.getPageName());
                }
            });
        }
    }

    public String getPageName() {
        return getPageNameById(this.getPageType());
    }

    public Handler getHandler() {
        // Null when no window is found for mAc or that window gives no callbacks.
        AgreementCallback client = this.getLoginHost();
        if (client != null) {
            return client.getHandler();
        }
        return null;
    }

    public Handler getUiHandler() {
        AgreementCallback client = this.getLoginHost();
        if (client != null) {
            return client.getUiHandler();
        }
        return null;
    }

    public AgreementCallback getLoginHost() {
        // The window is looked up by mAc only, not by getActivity().
        LaunchManager processor = NavigatorManager.getInstance().findWindowByActivity(this.mAc);
        return processor != null ? processor.getCallbacks() : null;
    }

    public void reportPageView() {
        Handler handler = this.getHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The page view is reported on the host handler with both the numeric type and
                    // its label.
                    EventReporter.report(LoginFragment.this.getPageType(), LoginFragment.this.getPageName());
                }
            });
        }

    }
}
