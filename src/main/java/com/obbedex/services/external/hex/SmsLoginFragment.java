/*
 * Phone-number and SMS-code login page. createView inflates the layout once and wires the title
 * bar and the input layout, whose bottom options open another login page or ID registration;
 * onCreateView reuses that cached view on later calls. onSmsResult, given an account and code,
 * makes sure a device id exists and passes an SmsCodeLoginCallback along, and the SmsLoginTask
 * reply comes back through showBindPswTips and onLoginFinished. The title bar's back action and
 * the back key return to ShareLoginFragment when the host has a back stack; otherwise the back key
 * closes the host.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.login.optimize.view.MuMuLoginInputLayout;
import com.obbedex.services.view.MuMuSdkLoginOptionTv;
import com.obbedex.services.view.TitleBarView2;

/**
 * 验证码登录。
 */
public class SmsLoginFragment extends LoginFragment implements FragmentBackHandler {

    // 显示视图
    private View rootView = null;
    private TitleBarView2 titleBar = null;
    private MuMuLoginInputLayout inputLayout = null;


    /**
     * Returns null when the inflater or container is missing or inflation fails. The titleBar and
     * inputLayout fields are set here and may stay null if an id is not in the layout, so every
     * later use checks them.
     */
    private View createView(LayoutInflater inflater, ViewGroup container) {
        if (inflater == null || container == null) {
            return null;
        }
        View rootView = inflater.inflate(
                ResourceHelper.getResId("layout", "mumu_sdk_sms_login"),
                container, false);
        if (rootView == null) {
            return null;
        }

        titleBar = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view"));
        inputLayout = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_login_input_layout"));

        // A tap anywhere on the page hides the keyboard, but only when the focused descendant is a
        // TextView; the rootView used here is the local inflated view, not the field.
        DimenUtil.setOnClickAction(rootView, new DimenUtil.Action2() {
            @Override
            public void execute() {
                View v = rootView.findFocus();
                if (v instanceof TextView) {
                    DimenUtil.hideKeyboard((TextView) v);
                }
            }
        });

        if (titleBar != null) {
            titleBar.setTitleResources(
                    ResourceHelper.getResId("string", "mumu_sdk_sign_in_with_phone"),
                    ResourceHelper.getResId("drawable", "mumu_sdk_logo2"),
                    -1, -1);

            titleBar.setCloseAction(new DimenUtil.Action2() {
                @Override
                public void execute() {
                    AgreementCallback callback = getLoginHost();
                    if (callback != null) {
                        callback.close(mAc);
                    }
                    reportEvent("关闭按钮");
                }
            });
            // Only the button is hidden; the close action above stays attached to the title bar.
            if (ClientFeatureFlags.isLoginCloseDisabled()) {
                titleBar.hideCloseButton();
            }
        }

        if (inputLayout != null) {
            inputLayout.setLoginPageView(this);

            inputLayout.setSmsCodeType(null);
            int sLoginRight = ResourceHelper.getResId("string", "mumu_sdk_psw_register");
            int tpLoginLeft = ResourceHelper.getResId("string", "mumu_sdk_share_login_other_tip");
            MuMuSdkLoginOptionTv.OptionClickListener idRegistListener = new MuMuSdkLoginOptionTv.OptionClickListener() {
                @Override
                public void onClick() {
                    openIdRegister();
                    reportEvent("ID注册");
                }
            };
            // With ID registration turned off, the right-hand option gets -1 instead of a string
            // resource id and no listener.
            if (ClientFeatureFlags.isIdRegistrationDisabled()) {
                sLoginRight = -1;
                idRegistListener = null;
            }
            inputLayout.setOptions(
                    tpLoginLeft,
                    sLoginRight,
                    new MuMuSdkLoginOptionTv.OptionClickListener() {
                        @Override
                        public void onClick() {
                            openOtherLogin();
                            reportEvent("其他登录方式");
                        }
                    },
                    idRegistListener
            );
        }

        return rootView;
    }

    /**
     * Shows the toast only for a non-null reply with register true and setPsw false. It goes
     * through runOnUiThread so it can be called from the login callbacks in SmsLoginTask, which
     * call it from both handleVerify and onSuccess; nothing is shown when mAc is null.
     */
    void showBindPswTips(final LoginResponse response) {
        if (!(response == null || !response.register ||
                response.setPsw)) {
            if (mAc != null) {
                mAc.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showResource(
                                ResourceHelper.getResId("string",
                                        "mumu_sdk_login_bind_withhold_psw_tips"));
                    }
                });
            }
        }
    }

    /**
     * Uses entryWhenBack, unlike the forward pages below that use entry, and tags the new page
     * with this page's type 1 under KEY_FROM.
     */
    private void openPreviousPage() {
        Bundle args = new Bundle();
        args.putInt(KEY_FROM, getPageType());

        ShareLoginFragment fragment = new ShareLoginFragment();
        fragment.setArguments(args);

        entryWhenBack(fragment);
    }

    private void openOtherLogin() {
        Bundle args = new Bundle();
        args.putInt(KEY_FROM, getPageType());

        LoginFragment2 fragment = new LoginFragment2();
        fragment.setArguments(args);

        entry(fragment);
    }

    private void openIdRegister() {
        Bundle args = new Bundle();
        args.putInt(KEY_FROM, getPageType());

        PasswordRegisterFragment fragment = new PasswordRegisterFragment();
        fragment.setArguments(args);

        entry(fragment);
    }

    /**
     * The base handling runs first; the message is then shown on the input layout and may be null,
     * as SmsLoginTask passes null when the reply is empty.
     */
    @Override
    public void onLoginFinished(int code, String message, boolean toNextPage) {
        super.onLoginFinished(code, message, toNextPage);
        if (inputLayout != null) {
            inputLayout.showError(message);
        }
    }

    @Override
    public void onSmsResult(final String account, String smsCode, boolean closeAfterRes) {
        // Prefers the stored mAc and falls back to getActivity; with neither, the login request is
        // dropped without any message.
        Activity ac = mAc != null ? mAc : getActivity();
        if (ac == null) {
            return;
        }
        // The callback carries this fragment, the account, the code, the activity and the close
        // flag, which SmsLoginTask later reads back from it.
        LoginHelper.ensureDeviceId(ac, new SmsCodeLoginCallback(this, account, smsCode, ac, closeAfterRes));
    }

    @Override
    public void onResult(final boolean isSuc, final String message) {
        if (inputLayout != null) {
            inputLayout.setErrorMessage(isSuc, message);
        }

        if (isSuc) {
            Handler mainHandler = getUiHandler();
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showText("验证码已发送");
                    }
                });
            }
        }
    }


    @Override
    public int getPageType() {
        return 1;
    }

    /**
     * Always consumes the back key. When closing is disabled it does nothing; otherwise it returns
     * to the previous page if the host has a back stack, or closes the host, and does nothing when
     * there is no host.
     */
    @Override
    public boolean onBackPressed() {
        if (ClientFeatureFlags.isLoginCloseDisabled()) {
            return true;
        }
        AgreementCallback callback = getLoginHost();
        if (callback != null) {
            if (callback.getBackStackCount() > 0) {
                openPreviousPage();
            } else {
                callback.close(mAc);
            }
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // A cached view may still be attached to its old parent, so endViewTransition followed by
        // removeView detaches it before the fragment returns it again; adding a view that still
        // has a parent would fail.
        if (rootView != null) {
            ViewParent vp = rootView.getParent();
            if (vp instanceof ViewGroup) {
                ViewGroup parent = ((ViewGroup) vp);
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        } else {
            // If building throws, the error is logged and rootView stays null, so the next
            // onCreateView tries to build it again.
            try {
                rootView = createView(inflater, container);

            } catch (Exception e) {
                Logger2.logException(e);
            }
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Only the input layout is reset; rootView is kept so the next onCreateView can reuse it.
        super.onDestroyView();

        if (inputLayout != null) {
            inputLayout.reset();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (titleBar != null) {
            AgreementCallback callback = getLoginHost();
            DimenUtil.Action2 action2 = null;
            // The back action is set only when the host's back stack count is above zero; with no
            // host the count is treated as 0 and the action is cleared with null.
            if ((callback != null ? callback.getBackStackCount() : 0) > 0) {
                if (ClientFeatureFlags.isLoginCloseDisabled()) {
                    titleBar.hideCloseButton();
                }
                action2 = new DimenUtil.Action2() {
                    @Override
                    public void execute() {
                        openPreviousPage();
                    }
                };
            }
            titleBar.setBackAction(action2);
        }

        if (inputLayout != null) {
            Bundle args = getArguments();
            if (args != null) {
                // The prefilled mobile number is used once and then removed from the arguments, so
                // a later view creation does not fill it in again.
                String acc = args.getString(BaseFragment.EXTRA_SHARED_PAGE_MOBILE);
                if (acc != null && !acc.isEmpty()) {
                    inputLayout.setAccount(acc);
                    // 只使用一次
                    args.remove(BaseFragment.EXTRA_SHARED_PAGE_MOBILE);
                }
            }
            inputLayout.show(this);
        }

        reportPageView();
    }
}
