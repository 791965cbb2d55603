package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.util.ApiResponseCallback;
import com.obbedex.services.util.event.EventBus;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.ProtocolCheckBoxView;
import com.obbedex.services.view.TitleBarView;

/**
 * Sign in fragment with tab-based layout supporting three login modes:
 * phone+SMS, account+password, and WeChat QR code.
 */
public class SignInFragment extends BaseFragment implements FragmentBackHandler {

    protected View rootView;

    private MuMuEditTextLayout phoneLayout;
    private MuMuEditTextLayout passwordLayout;
    private EditText phoneInput;
    private EditText passwordInput;
    private MuMuLoadingButton loginButton;
    private MuMuCaptchaButton captchaButton;
    private TextView quickSignOption;
    private TextView setPasswordOption;
    private TextView shareLoginOption;
    private View divider;
    private ProtocolCheckBoxView protocolCheckBox;
    private RadioButton phoneRadio;
    private RadioButton passwordRadio;
    private TextView wechatTab;

    private boolean useDefaultAccount;
    private String savedMobile;
    private String savedAccount;
    private int fromPage;
    private boolean mobilePending;
    private boolean idPending;
    private String sharedAccount;
    private long clickTime;

    @Override
    public boolean onBackPressed() {
        BaseActivityApi baseActivityApi = getBaseActivityApi();
        if (baseActivityApi == null) {
            return true;
        }
        if (fromPage == 2) {
            baseActivityApi.popOrFinish(this.mAc);
            return true;
        }
        baseActivityApi.loginCancel(getString(ResourceHelper.getResId("string",
                "mumu_sdk_login_cancel")), this.mAc);
        return true;
    }

    @MethodMeta("PaTokenInvalid")
    public void onEvent(LoginHelper.CodeHolder event) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.GLOBAL.unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        clickTime = SystemClock.elapsedRealtime();
        Activity activityContext = getActivityContext();
        if (this.rootView == null && activityContext != null) {
            this.rootView = LayoutInflater.from(activityContext)
                    .inflate(ResourceHelper.getResId("layout", "mumu_sdk_sign_in_up"), container, false);
            TitleBarView titleBar = (TitleBarView) this.rootView.findViewById(
                    ResourceHelper.getResId("id", "mumu_sdk_title_bar_view"));
            titleBar.hideAllTitles();
            titleBar.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivityApi api = getBaseActivityApi();
                    if (api != null) {
                        api.loginCancel(getString(ResourceHelper.getResId("string", "mumu_sdk_login_cancel")), mAc);
                    }
                    mAc.finish();
                }
            });
            if (ClientFeatureFlags.isLoginCloseDisabled()) {
                titleBar.hideCloseButton();
            }
            final RadioGroup subtitleGroup = (RadioGroup) this.rootView.findViewById(
                    ResourceHelper.getResId("id", "mumu_sdk_subtitle_group"));
            subtitleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    onSubtitleChecked(checkedId);
                }
            });

            this.phoneRadio = (RadioButton) this.rootView.findViewById(
                    ResourceHelper.getResId("id", "mumu_sdk_subtitle_1"));
            this.phoneRadio.setText(ResourceHelper.getResId("string", "mumu_sdk_sign_in_with_phone"));
            this.passwordRadio = (RadioButton) this.rootView.findViewById(
                    ResourceHelper.getResId("id", "mumu_sdk_subtitle_2"));
            this.passwordRadio.setText(ResourceHelper.getResId("string", "mumu_sdk_sign_in_with_password"));
            this.wechatTab = (TextView) this.rootView.findViewById(
                    ResourceHelper.getResId("id", "mumu_sdk_subtitle_3"));
            this.wechatTab.setText(ResourceHelper.getResId("string", "mumu_sdk_sign_in_with_wechat"));
            this.wechatTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWechatLogin();
                }
            });
            this.protocolCheckBox = (ProtocolCheckBoxView) this.rootView.findViewById(
                    ResourceHelper.getResId("id", "mumu_sdk_login_protocol_view"));
            this.phoneLayout = (MuMuEditTextLayout) this.rootView.findViewById(
                    ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_1"));
            android.view.ViewGroup.LayoutParams lp = this.phoneLayout.getLayoutParams();
            lp.height = DimenUtil.getDimensionByKey(activityContext, DimenUtil.inputEdittextHeight, false);
            this.phoneLayout.setLayoutParams(lp);
            this.passwordLayout = (MuMuEditTextLayout) this.rootView.findViewById(
                    ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_2"));
            lp = this.passwordLayout.getLayoutParams();
            lp.height = DimenUtil.getDimensionByKey(activityContext, DimenUtil.inputEdittextHeight, false);
            this.passwordLayout.setLayoutParams(lp);
            this.phoneInput = (EditText) this.phoneLayout.findViewById(
                    ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
            lp = this.phoneInput.getLayoutParams();
            lp.height = DimenUtil.getDimensionByKey(activityContext, DimenUtil.inputEdittextHeight, false);
            int dimensionPixelSize = (int) getResources().getDimension(
                    ResourceHelper.getResId("dimen", "mumu_sdk_item_margin_small"));
            this.phoneInput.setLayoutParams(lp);
            this.phoneInput.setPadding(this.phoneInput.getPaddingLeft(), dimensionPixelSize,
                    this.phoneInput.getPaddingRight(), dimensionPixelSize);
            this.phoneInput.setTextSize(0, DimenUtil.getDimensionByKey(
                    activityContext, DimenUtil.inputEdittextTextSize, false));
            this.phoneInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateLoginButtonState();
                }
            });
            this.passwordInput = (EditText) this.passwordLayout.findViewById(
                    ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
            lp = this.passwordInput.getLayoutParams();
            lp.height = DimenUtil.getDimensionByKey(activityContext, DimenUtil.inputEdittextHeight, false);
            this.passwordInput.setLayoutParams(lp);
            int dimensionPixelSize2 = (int) getResources().getDimension(
                    ResourceHelper.getResId("dimen", "mumu_sdk_input_padding_right_with_captcha"));
            this.passwordInput.setPadding(this.passwordInput.getPaddingLeft(), dimensionPixelSize,
                    dimensionPixelSize2, dimensionPixelSize);
            this.passwordInput.setTextSize(0, DimenUtil.getDimensionByKey(
                    activityContext, DimenUtil.inputEdittextTextSize, false));
            this.passwordInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateLoginButtonState();
                }
            });
            MuMuCaptchaButton smsBtn1 = (MuMuCaptchaButton) this.phoneLayout.findViewById(
                    ResourceHelper.getResId("id", "mumu_sdk_input_sms_btn"));
            android.view.ViewGroup.LayoutParams smsLp1 = smsBtn1.getLayoutParams();
            smsLp1.width = DimenUtil.getDimensionByKey(
                    activityContext, DimenUtil.inputSmsBtnWidth, false);
            smsBtn1.setLayoutParams(smsLp1);
            smsBtn1.setTextSize(0, DimenUtil.getDimensionByKey(
                    activityContext, DimenUtil.inputEdittextTextSize, false));
            smsBtn1.setVisibility(View.GONE);
            this.captchaButton = (MuMuCaptchaButton) this.passwordLayout.findViewById(
                    ResourceHelper.getResId("id", "mumu_sdk_input_sms_btn"));
            android.view.ViewGroup.LayoutParams smsLp2 = this.captchaButton.getLayoutParams();
            smsLp2.width = DimenUtil.getDimensionByKey(activityContext, DimenUtil.inputSmsBtnWidth, false);
            this.captchaButton.setTextSize(0, DimenUtil.getDimensionByKey(
                    activityContext, DimenUtil.inputEdittextTextSize, false));
            this.captchaButton.setLayoutParams(smsLp2);
            this.captchaButton.bindInput(phoneInput, "login");
            this.captchaButton.setProtocolCheckboxListener(this.protocolCheckBox);
            this.captchaButton.enableLoginLog();
            this.quickSignOption = (TextView) this.rootView.findViewById(
                    ResourceHelper.getResId("id", "mumu_sdk_sign_option"));
            DimenUtil.setOnThrottledClickListener(quickSignOption,
                    new DimenUtil.ThrottledClickListener() {
                        @Override
                        public long getThrottleInterval() {
                            return clickTime;
                        }

                        @Override
                        public void onClick2() {
                            if (!isProtocolChecked()) {
                                ToastUtil.show(getString(ResourceHelper.getResId("string",
                                        "mumu_sdk_login_protocol_toast")));
                                return;
                            }
                            passwordInput.setText("");
                            AnalyticsEvents.trackEvent("sign_quick_clicked");
                            BaseActivityApi api = getBaseActivityApi();
                            if (api != null) {
                                api.pushFragmentWithBackStack(new SignUpFragment(), true,
                                        "SignUpQuicklyFragment", mAc);
                            }
                        }
                    });
            this.divider = this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_divider_2"));
            this.setPasswordOption = (TextView) this.rootView.findViewById(
                    ResourceHelper.getResId("id", "mumu_sdk_sign_option_2"));
            DimenUtil.setOnThrottledClickListener(setPasswordOption,
                    new DimenUtil.ThrottledClickListener() {
                        @Override
                        public long getThrottleInterval() {
                            return clickTime;
                        }

                        @Override
                        public void onClick2() {
                            passwordInput.setText("");
                            openSetPasswordPage();
                        }
                    });
            this.shareLoginOption = (TextView) this.rootView.findViewById(
                    ResourceHelper.getResId("id", "mumu_sdk_sign_jump_to_share_login_page"));
            DimenUtil.setOnThrottledClickListener(shareLoginOption,
                    new DimenUtil.ThrottledClickListener() {
                        @Override
                        public long getThrottleInterval() {
                            return clickTime;
                        }

                        @Override
                        public void onClick2() {
                            passwordInput.setText("");
                            if (fromPage == 2) {
                                BaseActivityApi api = getBaseActivityApi();
                                if (api != null) {
                                    api.popOrFinish(mAc);
                                }
                            } else {
                                openShareLogin();
                            }
                        }
                    });

            View buttonLayout = this.rootView.findViewById(
                    ResourceHelper.getResId("id", "mumu_sdk_input_button_layout"));
            buttonLayout.setPadding(0, DimenUtil.getDimensionByKey(
                    activityContext, DimenUtil.inputButtonMargin, false), 0, 0);
            this.loginButton = (MuMuLoadingButton) this.rootView.findViewById(
                    ResourceHelper.getResId("id", "mumu_sdk_input_button"));
            lp = this.loginButton.getLayoutParams();
            lp.height = DimenUtil.getDimensionByKey(activityContext, DimenUtil.inputEdittextHeight, false);
            this.loginButton.setLayoutParams(lp);
            this.loginButton.setText(ResourceHelper.getResId("string", "mumu_sdk_login_button"));
            this.loginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    phoneInput.clearFocus();
                    passwordInput.clearFocus();
                    int checkedId = subtitleGroup.getCheckedRadioButtonId();
                    if (checkedId == phoneRadio.getId()) {
                        loginWithSms();
                    } else if (checkedId == passwordRadio.getId()) {
                        loginWithPassword();
                    }
                }
            });

            Bundle args = getArguments();
            boolean usePasswordTab = true;
            boolean hasPreferred = false;
            if (args != null) {
                this.useDefaultAccount = args.getBoolean("default_account", true);
                this.fromPage = args.getInt("from", 0);
                this.savedMobile = args.getString("prefer_mobile");
                this.sharedAccount = args.getString("extra_shared_page_account", "");
                int preferUid = args.getInt("prefer_id");
                if (preferUid != 0) {
                    this.savedAccount = "" + preferUid;
                }
                hasPreferred = !TextUtils.isEmpty(this.savedMobile) || preferUid != 0;
                usePasswordTab = TextUtils.isEmpty(this.savedMobile) && !TextUtils.isEmpty(this.savedAccount);
            }
            if (!hasPreferred && this.useDefaultAccount) {
                LoginInfo priorLogin = UserSessionManager.getInstance().getPriorLogin();
                if (priorLogin != null) {
                    if (priorLogin.isLastSignInWithPassword()) {
                        this.savedAccount = "" + priorLogin.getUid();
                        usePasswordTab = true;
                    } else {
                        this.savedMobile = priorLogin.getMobile();
                    }
                }
            }
            if (!TextUtils.isEmpty(this.sharedAccount)) {
                this.savedAccount = this.sharedAccount;
                usePasswordTab = true;
            }
            RadioButton targetTab = usePasswordTab ? this.passwordRadio : this.phoneRadio;
            targetTab.setChecked(true);
            this.protocolCheckBox.setProtocolContentClickListener(
                    new ProtocolCheckBoxView.ProtocolClickListener() {
                        @Override
                        public void onProtocolClick(String url) {
                            showMessage(url);
                        }
                    });
        } else if (this.rootView != null) {
            ViewGroup parent = (ViewGroup) this.rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(this.rootView);
                parent.removeView(this.rootView);
            }
        }
        updateLoginButtonState();
        EventBus.GLOBAL.unregister(this);
        EventBus.GLOBAL.register(this);
        return this.rootView;
    }

    private void onSubtitleChecked(int i) {
        if (i != this.phoneRadio.getId()) {
            ButtonStyler.applyUnselected(this.phoneRadio);
        }
        if (i != this.passwordRadio.getId()) {
            ButtonStyler.applyUnselected(this.passwordRadio);
        }
        int dimensionPixelSize = this.passwordInput.getPaddingRight();
        int i2 = 0;
        if (i == this.phoneRadio.getId()) {
            dimensionPixelSize = (int) getResources().getDimension(
                    ResourceHelper.getResId("dimen", "mumu_sdk_input_padding_right_with_captcha"));
            switchToPhoneMode();
            ButtonStyler.applySelected(this.phoneRadio);
            i2 = 1;
            EventReporter.reportPageView(i2, LoginFragment.getPageNameById(i2));
        } else if (i == this.passwordRadio.getId()) {
            dimensionPixelSize = (int) getResources().getDimension(
                    ResourceHelper.getResId("dimen", "mumu_sdk_dp_50"));
            switchToPasswordMode();
            ButtonStyler.applySelected(this.passwordRadio);
            i2 = 2;
            EventReporter.reportPageView(i2, LoginFragment.getPageNameById(i2));
        }
        if (dimensionPixelSize != this.passwordInput.getPaddingRight()) {
            this.passwordInput.setPadding(this.passwordInput.getPaddingLeft(), this.passwordInput.getPaddingTop(),
                    dimensionPixelSize, this.passwordInput.getPaddingBottom());
        }
    }

    /**
     * Switches the inputs to account (mobile number or id) plus password login,
     * keeping the mobile number typed so far and restoring the saved account.
     */
    private void switchToPasswordMode() {
        Editable accountText = phoneInput.getText();
        if (accountText != null) {
            savedMobile = accountText.toString();
        }
        if (!TextUtils.isEmpty(savedAccount)) {
            phoneInput.setText(savedAccount);
        } else if (idPending) {
            idPending = false;
            Bundle args = getArguments();
            if (args != null) {
                int preferId = args.getInt("prefer_id");
                if (preferId != 0) {
                    phoneInput.setText("" + preferId);
                } else {
                    phoneInput.setText("");
                }
            } else {
                phoneInput.setText("");
            }
        } else {
            phoneInput.setText("");
        }
        phoneInput.setHint(ResourceHelper.getResId("string", "mumu_sdk_input_mobile_or_id"));
        passwordInput.setHint(ResourceHelper.getResId("string", "mumu_sdk_login_password_hint"));
        passwordInput.setText("");
        phoneLayout.setNumericMode();
        passwordLayout.setPasswordMode();
        captchaButton.setVisibility(View.GONE);
        divider.setVisibility(View.VISIBLE);
        setPasswordOption.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the inputs to mobile number plus SMS code login, keeping the
     * account typed so far and restoring the saved mobile number.
     */
    private void switchToPhoneMode() {
        phoneLayout.setPhoneMode();
        Editable accountText = phoneInput.getText();
        if (accountText != null) {
            savedAccount = accountText.toString();
        }
        if (!TextUtils.isEmpty(savedMobile)) {
            phoneInput.setText(savedMobile);
        } else if (mobilePending) {
            mobilePending = false;
            Bundle args = getArguments();
            if (args != null) {
                String preferMobile = args.getString("prefer_mobile");
                if (!TextUtils.isEmpty(preferMobile)) {
                    phoneInput.setText(preferMobile);
                } else {
                    phoneInput.setText("");
                }
            } else {
                phoneInput.setText("");
            }
        } else {
            phoneInput.setText("");
        }
        phoneInput.setHint(ResourceHelper.getResId("string", "mumu_sdk_user_center_input_phone"));
        passwordInput.setHint(ResourceHelper.getResId("string", "mumu_sdk_login_captcha_hint"));
        passwordInput.setText("");
        passwordLayout.setSmsCodeMode();
        divider.setVisibility(View.GONE);
        setPasswordOption.setVisibility(View.GONE);
    }

    /**
     * Opens the page for setting a password with an SMS code.
     */
    private void openSetPasswordPage() {
        Bundle args = new Bundle();
        args.putBoolean("forget", true);
        args.putInt("identify_type", 0);
        args.putInt("theme", 2);
        args.putInt("title", ResourceHelper.getResId("string", "mumu_sdk_user_center_change_bind_phone"));
        Fragment fragment = new SetPasswordFragment();
        fragment.setArguments(args);
        BaseActivityApi api = getBaseActivityApi();
        if (api != null) {
            api.pushFragmentWithBackStack(fragment, true, "SetPasswordWithSmsCodeFragment", this.mAc);
        }
    }

    /**
     * Enables the login button only when both the account field and the
     * password/captcha field contain content.
     */
    private void updateLoginButtonState() {
        this.loginButton.setEnabled(!TextUtils.isEmpty(this.phoneInput.getText())
                && !TextUtils.isEmpty(this.passwordInput.getText()));
    }

    /**
     * Opens the share login page.
     */
    private void openShareLogin() {
        Bundle args = new Bundle();
        args.putInt(LoginFragment.KEY_FROM, 1);
        Fragment fragment = new ShareLoginFragment();
        fragment.setArguments(args);
        BaseActivityApi api = getBaseActivityApi();
        if (api != null) {
            api.pushFragmentWithBackStack(fragment, true, "ShareLoginFragment", this.mAc);
        }
    }

    private void showMessage(String url) {
        Logger2.log(new Object[]{url});
        H5LaunchHandler.launchH5Url((Context) getActivity(), url);
    }

    private boolean isProtocolChecked() {
        if (this.protocolCheckBox != null) {
            return this.protocolCheckBox.isChecked();
        }
        return false;
    }

    /**
     * Opens the WeChat QR code login page once the protocol is accepted.
     */
    private void openWechatLogin() {
        AnalyticsEvents.trackEvent("login_wechat_click");
        if (!isProtocolChecked()) {
            ToastUtil.show(getString(ResourceHelper.getResId("string", "mumu_sdk_login_protocol_toast")));
            return;
        }
        Bundle args = new Bundle();
        args.putInt("from", 1);
        Fragment fragment = new WechatQrcodeFragment();
        fragment.setArguments(args);
        this.passwordInput.setText("");
        BaseActivityApi api = getBaseActivityApi();
        if (api != null) {
            api.pushFragmentWithBackStack(fragment, true, "WechatQrcodeFragment", this.mAc);
        }
    }

    /**
     * Submits an account and password login request.  On success the login
     * info is built and handed to the hosting activity.
     */
    private void loginWithPassword() {
        final String accountId = this.phoneInput.getText().toString();
        final String password = this.passwordInput.getText().toString();
        if (TextUtils.isEmpty(accountId)) {
            ToastUtil.show(getString(ResourceHelper.getResId("string", "mumu_sdk_login_error_account_null")));
        } else if (TextUtils.isEmpty(password)) {
            ToastUtil.show(getString(ResourceHelper.getResId("string", "mumu_sdk_login_error_password_null")));
        } else if (!isProtocolChecked()) {
            ToastUtil.show(getString(ResourceHelper.getResId("string", "mumu_sdk_login_protocol_toast")));
        } else {
            this.loginButton.showLoading();
            LoginHelper.ensureDeviceId(getActivity(), new LoginHelper.ReadyCallback() {
                @Override
                public void onReady(String deviceId) {
                    if (getActivity() == null) {
                        return;
                    }
                    HttpApi.getInstance().submitAppealForm(accountId, password, new ApiResponseCallback<LoginResponse>(getActivity()) {
                        @Override
                        public void onSuccess(LoginResponse data) {
                            SdkPrefs.cacheEntryAndOtherUrls(data);
                            LoginInfo loginInfo = SignInFragment.buildLoginInfo(SignInFragment.this.getActivity(), "", data);
                            AnalyticsEvents.reportAccountDevice(data.gameUid, "login_success_pwd");
                            BaseActivityApi baseApi = SignInFragment.this.getBaseActivityApi();
                            if (baseApi != null) {
                                baseApi.notifyLoginSuccess(loginInfo.convert(101), SignInFragment.this.mAc);
                            }
                        }

                        @Override
                        public void onError(int code, String message) {
                            SignInFragment.this.showError(message);
                        }

                        @Override
                        public String handleVerify(LoginResponse loginResponse) {
                            String url = HttpApi.getInstance().buildTicketUrl(
                                    loginResponse.getUrl(), loginResponse.ticket);
                            if (!loginResponse.cancelable
                                    && !TextUtils.isEmpty(loginResponse.userToken)) {
                                SignInFragment.buildLoginInfo(SignInFragment.this.getActivity(), "", loginResponse);
                            }
                            return LoginVerifier.verify(SignInFragment.this.getActivity(), url, loginResponse.cancelable);
                        }
                    });
                }

                @Override
                public void onFail(int code, String message) {
                    showError(message);
                }
            });
        }
    }

    /**
     * Shows the error message and stops the login button's loading state.
     */
    void showError(String msg) {
        ToastUtil.show(msg);
        this.loginButton.hideLoading();
    }

    /**
     * Submits a mobile number and SMS code login request.
     */
    private void loginWithSms() {
        final String phoneAccount = this.phoneInput.getText().toString();
        final String smsCode = this.passwordInput.getText().toString();
        if (TextUtils.isEmpty(phoneAccount)) {
            ToastUtil.show(getString(ResourceHelper.getResId("string", "mumu_sdk_login_error_account_null")));
        } else if (TextUtils.isEmpty(smsCode)) {
            ToastUtil.show(getString(ResourceHelper.getResId("string", "mumu_sdk_login_error_captcha_null")));
        } else if (!isProtocolChecked()) {
            ToastUtil.show(getString(ResourceHelper.getResId("string", "mumu_sdk_login_protocol_toast")));
        } else {
            this.loginButton.showLoading();
            LoginHelper.ensureDeviceId(getActivity(), new SmsLoginCallback(this, phoneAccount, smsCode));
        }
    }

    public static LoginInfo buildLoginInfo(Activity activity, String str, LoginResponse loginResponse) {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setGameToken(loginResponse.gameToken);
        loginInfo.setGameUid(loginResponse.gameUid);
        loginInfo.setToken(loginResponse.userToken);
        loginInfo.setPlatformToken(loginResponse.platformToken);
        loginInfo.setUsername(loginResponse.nickName);
        loginInfo.setUid(loginResponse.uid);
        loginInfo.setUserObfId(loginResponse.userObfId);
        loginInfo.setMobile(str);
        loginInfo.setRegister(loginResponse.register);
        loginInfo.setBindMobile(loginResponse.bindMobile);
        loginInfo.setSetPsw(loginResponse.setPsw);
        loginInfo.setBindWechat(loginResponse.isBindWechat);
        loginInfo.setPriorLogin(true);
        loginInfo.setLogin(true);
        loginInfo.setLastSignInWithPassword(true);
        loginInfo.matrixToken = loginResponse.matrixToken;
        UserSessionManager.getInstance().storeLogin(loginInfo);
        UserSessionManager.getInstance().switchPrimaryLogin(loginInfo);
        SdkFacade.getInstance().openSdkPage(activity, loginResponse.gameUid, loginResponse.matrixToken);
        EventReporter.reportUserObfId(loginResponse.userObfId);
        return loginInfo;
    }

    void showWithholdPswTips(LoginResponse loginResponse) {
        if (loginResponse != null && loginResponse.register && !loginResponse.setPsw) {
            this.mAc.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.show(ResourceHelper.getResId(
                            "string", "mumu_sdk_login_bind_withhold_psw_tips"));
                }
            });
        }
    }
}
