/*
 * Runs the bind-phone step of the login flow. It shows an SMS input layout, lets the user skip by
 * logging in with the passed ticket, and on a login response moves on to UserIdFragment2 and shows
 * a bind-result toast. onCreateView reads loginType and ticket from the arguments before building
 * the view, because getPageType (7 when loginType is 5, otherwise 8) is used while the input
 * layout is wired. The root view is built once and reused on later onCreateView calls. Back, from
 * the title bar or the system, goes to LoginFragment2 when loginType is 5 and to
 * PasswordRegisterFragment otherwise.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.login.optimize.view.MuMuLoginInputLayout;
import com.obbedex.services.view.MuMuSdkLoginOptionTv;
import com.obbedex.services.view.TitleBarView2;

public class BindPhoneFragment2 extends LoginFragment implements FragmentBackHandler {
    /**
     * Cached root view, kept across view re-creation so the same input layout is reused.
     */
    private View rootView = null;

    private MuMuLoginInputLayout inputLayout;

    /**
     * Login source read from the arguments under KEY_LOGIN_FROM; 5 selects bind-phone mode and 3
     * turns on the WeChat bind events.
     */
    private int loginType = 0;
    private String ticket = null;

    public BindPhoneFragment2() {
        inputLayout = null;
    }

    /**
     * Returns null, which onCreateView passes on, when the inflater or container is missing or
     * inflation yields nothing.
     */
    private View createView(LayoutInflater inflater, ViewGroup container) {
        if (inflater == null || container == null) {
            return null;
        }

        View view = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_sms_login"), container, false);

        if (view == null) {
            return null;
        }

        final TitleBarView2 titleBarView = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view"));
        this.inputLayout = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_login_input_layout"));

        // Tapping the root hides the keyboard when the focused view is a TextView.
        DimenUtil.setOnClickAction(view, new DimenUtil.Action2() {
            @Override
            public void execute() {
                View v = view.findFocus();
                if (v instanceof TextView) {
                    DimenUtil.hideKeyboard((TextView) v);
                }
            }
        });

        if (titleBarView != null) {
            titleBarView.setTitleResources(ResourceHelper.getResId("string", "mumu_sdk_bind_phone"),
                    ResourceHelper.getResId("drawable", "mumu_sdk_icon_bind_phone"),
                    -1,
                    -1);

            titleBarView.setCloseAction(new DimenUtil.Action2() {
                @Override
                public void execute() {
                    // Close cancels through the login host when there is one, then reports the
                    // close event.
                    AgreementCallback callback = getLoginHost();
                    if (callback != null) {
                        callback.onCancel(mAc);
                    }
                    reportEvent("关闭按钮");
                }
            });

            titleBarView.setBackAction(new DimenUtil.Action2() {
                @Override
                public void execute() {
                    navigateNext();
                }
            });
        }

        if (inputLayout != null) {
            inputLayout.setOptions(ResourceHelper.getResId("string", "mumu_sdk_skip"),
                    -1, new MuMuSdkLoginOptionTv.OptionClickListener() {
                        @Override
                        public void onClick() {
                            reportEvent("跳过绑定");
                            // Skipping logs in with the ticket from the arguments, which is null
                            // when none was passed.
                            loginByToken(ticket);
                        }
                    }, null);
            inputLayout.setLoginPageView(this);
            // Depends on onCreateView having already read loginType, so the page type is correct
            // here.
            inputLayout.setWechatBindPhoneCodeType(getPageType());
        }

        return view;
    }

    /**
     * Builds the UserIdFragment2 arguments from the response, pushes that fragment and shows the
     * bind tips; hasBind false marks the bind as failed.
     */
    private void handleLoginResult(LoginResponse response, boolean hasBind) {
        Bundle bundle = this.getArguments();
        int reqBindUserId = 0;
        if (bundle != null) {
            reqBindUserId = bundle.getInt("user_id");
        }
        int userId = response.uid;
        // Records the WeChat login event only when loginType is 3, the bind succeeded and both
        // user ids are nonzero and differ, for example requested 100 and returned 200.
        if (loginType == 3 && hasBind && reqBindUserId != 0 && userId != 0) {
            if (reqBindUserId != userId) {
                AnalyticsEvents.trackEvent("login_wechat_success");
            }
        }

        UserIdFragment2 userIdFragment = new UserIdFragment2();
        BaseActivityApi baseActivity = getBaseActivityApi();

        Bundle args = new Bundle();
        args.putSerializable("login_envelope", response);
        // Prefers the uid from the response and falls back to the requested id when the response
        // carries 0.
        if (userId != 0) {
            args.putInt("user_id", userId);
        } else {
            args.putInt("user_id", reqBindUserId);
        }
        args.putInt(KEY_FROM, getPageType());
        args.putInt(KEY_LOGIN_FROM, loginType);
        args.putBoolean(KEY_IS_BIND_PHONE, hasBind);
        userIdFragment.setArguments(args);
        if (baseActivity != null) {
            baseActivity.pushFragment(userIdFragment, mAc);
        }
        showBindResultTips(!hasBind, response.setPsw);
    }

    /**
     * Error with a password shows the withhold tip, and error without one shows the
     * phone-and-password tip, both long. Success with a password shows bind success, and success
     * without one shows the set-password tip, both short. Runs on the UI thread and is skipped
     * when there is no activity.
     */
    private void showBindResultTips(final boolean hasError, final boolean hasPsw) {
        if (mAc != null) {
            mAc.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (hasError || hasPsw) {
                        if (hasError) {
                            ToastUtil.showLong(ResourceHelper.getResId("string",
                                    hasPsw ? "mumu_sdk_login_bind_withhold_tips" : "mumu_sdk_login_bind_phone_and_psw_tips"));
                        } else {
                            ToastUtil.showShort(ResourceHelper.getResId("string", "mumu_sdk_login_bind_success"));
                        }
                    } else {
                        ToastUtil.showShort(ResourceHelper.getResId("string", "mumu_sdk_login_bind_psw_tips_after_bind_phone"));
                    }
                }
            });
        }
    }

    /**
     * Shared by the title bar back action and onBackPressed; both branches use
     * pushFragmentReverse, and nothing is pushed without a base activity.
     */
    private void navigateNext() {
        BaseActivityApi activity = getBaseActivityApi();
        Bundle args = new Bundle();
        args.putInt(KEY_FROM, getPageType());
        args.putInt(KEY_LOGIN_FROM, loginType);
        if (loginType == 5) {
            LoginFragment2 loginFragment = new LoginFragment2();
            loginFragment.setArguments(args);

            if (activity != null) {
                activity.pushFragmentReverse(loginFragment, mAc);
            }
        } else {
            PasswordRegisterFragment passwordRegisterFragment = new PasswordRegisterFragment();
            passwordRegisterFragment.setArguments(args);

            if (activity != null) {
                activity.pushFragmentReverse(passwordRegisterFragment, mAc);
            }
        }
    }

    private boolean isBindPhoneMode() {
        return loginType == 5;
    }

    @Override
    public void onLoginFailed(final LoginResponse envelope, int error, final String error_msg) {
        if (inputLayout != null) {
            inputLayout.setLoading(false);
        }
        // A failure that still carries a response is handled as a finished login with a failed
        // bind; without a response only the message is shown.
        if (envelope != null) {
            handleLoginResult(envelope, false);
        } else {
            if (mAc != null) {
                mAc.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showLong(error_msg);
                    }
                });
            }
        }
    }

    @Override
    public void onLoginFailedWithAccount(LoginResponse envelope, String username, int error, final String error_msg) {
        if (inputLayout != null) {
            inputLayout.setLoading(false);
        }
        // For WeChat logins, records bind success or failure depending on whether a response came
        // back.
        if (loginType == 3) {
            if (envelope != null) {
                AnalyticsEvents.trackEvent("login_wechat_bind_success");
            } else {
                AnalyticsEvents.trackEvent("login_wechat_bind_fail");
            }
        }

        // This path passes hasBind true, so the success tips apply.
        if (envelope != null) {
            handleLoginResult(envelope, true);
        } else {
            if (inputLayout != null) {
                inputLayout.showError(error_msg);
            }
        }
    }

    @Override
    public void onResult(boolean success, String errorMsg) {
        if (inputLayout != null) {
            inputLayout.setErrorMessage(success, errorMsg);
        }
        if (success) {
            Handler handler = getUiHandler();
            if (handler != null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showShort("验证码已发送");
                    }
                });
            }
        }
    }

    @Override
    public int getPageType() {
        if (isBindPhoneMode()) {
            return 7;
        } else {
            return 8;
        }
    }

    @Override
    public boolean onBackPressed() {
        navigateNext();

        // Returns true so the back press is consumed after navigating.
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without arguments, loginType and ticket keep their earlier values, initially 0 and null.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            loginType = bundle.getInt(KEY_LOGIN_FROM, 0);
            ticket = bundle.getString("ticket");
        }
        // A cached view may still be attached to its old parent; ending any pending transition and
        // removing it lets the fragment return it again.
        if (rootView != null) {
            ViewParent parent = rootView.getParent();
            if (parent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) parent;
                group.endViewTransition(rootView);
                group.removeView(rootView);
            }
        } else {
            // Creation errors are logged and leave rootView null, so the next call tries again.
            try {
                rootView = createView(inflater, container);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Shows the input layout only once the view exists, then reports the page view.
        if (inputLayout != null) {
            inputLayout.show(this);
        }

        reportPageView();
    }
}
