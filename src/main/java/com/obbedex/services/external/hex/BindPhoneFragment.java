/*
 * Lets a user bind a phone number to the account, or change it, by entering the number and an SMS
 * captcha. onCreateView reads "bind_type" and "ticket" from the arguments and uses bindType to
 * pick the title and hint, to decide whether the extra option is shown, and to choose how to leave
 * the screen. On submit, types 1 and 4 go through submitMobileBind and BindMobileCallback, which
 * lead to routeAfterLogin; every other type goes through bindPhone, which refreshes the profile
 * and then calls popAfterBind. The skip option swaps the ticket for a login envelope and also ends
 * in routeAfterLogin, while back and close leave the screen according to bindType.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.util.ApiResponseCallback;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;

/**
 * 绑定手机号码
 */
public class BindPhoneFragment extends InputFragment implements FragmentBackHandler {

    //绑定类型
    int bindType;
    /**
     * Both inputs are found in onCreateView, and updateSubmitEnabled enables the submit button
     * only while both of them hold text.
     */
    EditText captchaInput;
    EditText phoneInput;
    //绑定按钮
    MuMuLoadingButton submitButton;
    /**
     * Read from the "ticket" argument in onCreateView and sent with every bind, change and skip
     * request; bindPhone sends nothing while it is null.
     */
    String ticket;

    /**
     * No new request is made here: the envelope already received goes straight into
     * WechatVerifyCallback.onFinish on a separate WechatVerifyThread.
     */
    private void verifyWechatLogin(final LoginResponse envelope, final String tag) {
        new WechatVerifyThread(this, tag, envelope).start();
    }

    /**
     * Chooses the next step after a bind or skip by comparing the uid the screen was opened with
     * (the "user_id" argument, 0 when there are no arguments) with the uid in the envelope.
     */
    private void routeAfterLogin(final LoginResponse envelope, boolean isBindedPhone, String tag) {
        Bundle arguments = this.getArguments();
        int mLoginUid = 0;
        if (arguments != null) {
            mLoginUid = arguments.getInt("user_id");
        }

        int uid = envelope.uid;
        // Only bind type 4 with isBindedPhone true and two different non-zero uids, for example
        // opened with 100 while the envelope holds 200, leads to a second verification on its own
        // thread; every other case, including either uid being 0, opens UserIdFragment.
        if (this.bindType == 4
                && isBindedPhone
                && mLoginUid != 0
                && uid != 0
                && mLoginUid != uid) {
            AnalyticsEvents.trackEvent("login_wechat_success");
            this.mAc.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    BindPhoneFragment.this.verifyWechatLogin(envelope, tag);
                }
            });
        } else {
            Fragment fragment = new UserIdFragment();
            Bundle bundle = new Bundle();
            // The whole envelope is passed to UserIdFragment under "login_envelope", so it has to
            // stay Serializable for putSerializable.
            bundle.putSerializable("login_envelope", envelope);
            // Prefers the envelope's uid and falls back to the uid the screen was opened with, so
            // UserIdFragment receives 0 only when both are 0.
            if (uid != 0) {
                bundle.putInt("user_id", uid);
            } else {
                bundle.putInt("user_id", mLoginUid);
            }
            bundle.putInt("bind_type", this.bindType);
            fragment.setArguments(bundle);
            this.entry(fragment, true, "UserIdFragment");
        }
    }

    /**
     * Used by every bind type except 1 and 4, and submitBind passes the captcha text as the second
     * argument. When the current sub-account already has a mobile it calls changePhone, otherwise
     * bindPhoneWithCallback; both requests share one callback.
     */
    private void bindPhone(final String phone, final String password) {
        // With no ticket only an unknown-error toast appears: no request is sent and the button
        // never enters its loading state.
        if (ticket == null) {
            ToastUtil.show(ResourceHelper.getResId("string", "mumu_sdk_upgrade_err_unknow_error"));
            return;
        }
        submitButton.showLoading();
        UserInfo2 userInfo = UserSessionManager.getInstance().getSubAccountByUid(UserSessionManager.getInstance().getUid());

        // A boolean taken before the request; it picks the endpoint below and the success label
        // that is logged later.
        boolean isBindedPhone = userInfo != null && userInfo.isBindMobile();
        ApiResponseCallback<BaseResponse> callback = new ApiResponseCallback<BaseResponse>(this.getActivity()) {
            @Override
            public void onError(int errorCode, String errorMsg) {
                BindPhoneFragment.this.submitButton.hideLoading();
                ToastUtil.show(BindPhoneFragment.this.getActivity(), errorMsg);
            }

            @Override
            public void onSuccess(BaseResponse response) {
                // After a successful bind the profile is fetched again, so the cached sub-account
                // and the stored login get the new mobile and bind flag. The loading state is
                // cleared only on failure; on success the screen calls popAfterBind instead.
                HttpApi.getInstance().fetchMessageDetail(1, new ApiResponseCallback<UserProfile>(BindPhoneFragment.this.getActivity()) {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        BindPhoneFragment.this.submitButton.hideLoading();
                        ToastUtil.show(BindPhoneFragment.this.getActivity(), errorMsg);
                    }

                    @Override
                    public void onSuccess(UserProfile profile) {
                        UserSessionManager.getInstance().setSubAccount(UserInfo2.convert(profile));
                        LoginInfo oldLoginInfo = UserSessionManager.getInstance().getValidLogin();
                        // When no valid login is stored, only the sub-account is replaced.
                        if (oldLoginInfo != null) {
                            oldLoginInfo.setUsername(profile.getNickName());
                            oldLoginInfo.setMobile(phone);
                            oldLoginInfo.setBindMobile(profile.isBindMobile());
                            UserSessionManager.getInstance().storeLogin(oldLoginInfo);
                        }
                        ToastUtil.showInfo(ResourceHelper.getResId("string", "mumu_sdk_login_bind_success"));
                        BindPhoneFragment.this.popAfterBind();
                    }
                });
                // Logged as soon as the bind call succeeds, without waiting for the profile fetch
                // started above.
                LegacySdkApi.saveCredentials("手机号码", isBindedPhone ? "手机号码-更改手机号码-成功" : "手机号码-绑定手机号码-成功");
            }
        };

        if (isBindedPhone) {
            HttpApi.getInstance().changePhone(phone, password, this.ticket, callback);
        } else {
            HttpApi.getInstance().bindPhoneWithCallback(phone, password, this.ticket, callback);
        }
    }

    /**
     * Picks the tip after a skip (isBindedPhone true) or after a captcha bind (false), with
     * envelope.setPsw as the second flag. Both true shows the withhold tips and phone true only
     * shows the phone-and-password tips, both through show. Phone false with password true shows
     * the bind-success text and both false shows the password tips, both through showInfo.
     */
    private void showBindResultTip(final boolean isBindedPhone, final boolean isBindedPassword) {
        this.mAc.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int stringId;
                if (isBindedPhone || isBindedPassword) {
                    if (isBindedPhone) {
                        if (isBindedPassword) {
                            stringId = ResourceHelper.getResId("string", "mumu_sdk_login_bind_withhold_tips");
                        } else {
                            stringId = ResourceHelper.getResId("string", "mumu_sdk_login_bind_phone_and_psw_tips");
                        }
                        ToastUtil.show(stringId);
                        return;
                    }
                    stringId = ResourceHelper.getResId("string", "mumu_sdk_login_bind_success");
                } else {
                    stringId = ResourceHelper.getResId("string", "mumu_sdk_login_bind_psw_tips_after_bind_phone");
                }
                ToastUtil.showInfo(stringId);
            }
        });
    }

    /**
     * Types 1 and 4 take this path: the ticket, phone and captcha go to submitMobileBind, and the
     * envelope that comes back is handled by BindMobileCallback.
     */
    private void bindMobileWithCaptcha(final String phone, final String captcha) {

        HttpApi.getInstance().submitMobileBind(this.ticket, phone, captcha, new BindMobileCallback(this, this.getActivity(), phone));
    }

    /**
     * Checks the input before sending anything. An empty phone shows a toast, and an empty captcha
     * gets its toast inside getCaptchaText, so nothing is sent. Types 1 and 4 use
     * bindMobileWithCaptcha and every other type uses bindPhone.
     */
    private void submitBind() {
        Editable text = this.phoneInput.getText();
        String phone = null;
        if (text != null) {
            phone = text.toString();
        }

        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(ResourceHelper.getResId("string", "mumu_sdk_user_center_input_phone"));
        } else {
            String captcha = this.getCaptchaText();
            if (!TextUtils.isEmpty(captcha)) {
                if (this.bindType != 1 && this.bindType != 4) {
                    this.bindPhone(phone, captcha);
                } else {
                    this.bindMobileWithCaptcha(phone, captcha);
                }
            }
        }
    }

    /**
     * Returns the raw text, which may be null or empty, and shows the missing-captcha toast
     * itself, so callers only have to skip sending.
     */
    private String getCaptchaText() {
        Editable editable = this.captchaInput.getText();
        String captcha = null;
        if (editable != null) {
            captcha = editable.toString();
        }
        if (TextUtils.isEmpty(captcha)) {
            ToastUtil.show(ResourceHelper.getResId("string", "mumu_sdk_login_error_captcha_null"));
        }
        return captcha;
    }

    /**
     * Leaves the screen according to bindType. Types 1 and 4 clear SignUpQuicklyFragment and pop
     * to SignInUpFragment, type 2 pops to AccountManageFragment, type 3 clears
     * IdentifyUserFragment, and any other value, 0 included, clears this fragment's own tag. Back
     * handling uses it too, so it runs whether or not a bind took place.
     */
    private void popAfterBind() {
        String type;

        switch (this.bindType) {
            case 1:
            case 4:
                this.clear("SignUpQuicklyFragment");
                type = "SignInUpFragment";
                this.pop(type);
                break;
            case 2:
                type = "AccountManageFragment";
                this.pop(type);
                break;
            case 3:
                type = "IdentifyUserFragment";
                this.clear(type);
                break;
            default:
                type = "BindPhoneFragment";
                this.clear(type);
                break;
        }


    }

    /**
     * Called from both text watchers and once at the end of onCreateView, so the button starts
     * disabled while either field is empty.
     */
    private void updateSubmitEnabled() {
        boolean enable = !TextUtils.isEmpty(this.phoneInput.getText()) && !TextUtils.isEmpty(this.captchaInput.getText());
        this.submitButton.setEnabled(enable);
    }

    /**
     * Continues without a phone: the ticket alone is swapped for a login envelope. Because
     * routeAfterLogin then receives isBindedPhone false, the second-verification branch is never
     * taken and UserIdFragment opens.
     */
    private void skipBindPhone() {
        HttpApi.getInstance().fetchLoginEnvelope(this.ticket, new ApiResponseCallback<LoginResponse>(this.getActivity()) {
            @Override
            public void onError(int errorCode, String errorMsg) {
                BindPhoneFragment.this.submitButton.hideLoading();
                ToastUtil.show(BindPhoneFragment.this.getActivity(), errorMsg);
            }

            protected String handleVerify(LoginResponse envelope) {
                return LoginHelper.handleVerifyResult(BindPhoneFragment.this.getActivity(), envelope.nickName, envelope);
            }

            // Codes 0, 2001 and 3001 are handled here on the main thread with the same routing and
            // tip as onSuccess, but the login info and URLs are not saved; any other code goes to
            // the base onFinish.
            public void onFinish(LoginResponse envelope) {
                int code = envelope.getCode();
                switch (code) {
                    case 0:
                    case 2001:
                    case 3001:
                        HttpApi.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                BindPhoneFragment.this.routeAfterLogin(envelope, false, null);
                                BindPhoneFragment.this.showBindResultTip(true, envelope.setPsw);
                            }
                        });
                        break;
                    default:
                        super.onFinish(envelope);
                }

            }

            public void onSuccess(LoginResponse loginEnvelope) {
                // Saved with an empty account name, since no phone was entered on this path.
                LoginHelper.saveLoginInfo(BindPhoneFragment.this.mAc, "", loginEnvelope);
                SdkPrefs.cacheEntryAndOtherUrls(loginEnvelope);
                BindPhoneFragment.this.routeAfterLogin(loginEnvelope, false, null);
                BindPhoneFragment.this.showBindResultTip(true, loginEnvelope.setPsw);
            }
        });
    }

    /**
     * For type 2 opened with FROM_TAG set to "AccountMobileFragment", back pops to that screen;
     * every other case falls through to popAfterBind.
     */
    public void handleBack() {
        if (bindType == 2) {
            Bundle arguments = this.getArguments();
            if (arguments != null) {
                String tag = arguments.getString(FROM_TAG, "");
                if (tag.equals("AccountMobileFragment")) {
                    this.pop("AccountMobileFragment");
                    return;
                }
            }
        }
        this.popAfterBind();
    }

    /**
     * Returns true on every call and leaves all navigation to handleBack.
     */
    public boolean onBackPressed() {
        handleBack();
        return true;
    }

    /**
     * Runs only once the base class has produced a view. bindType defaults to 2 and is replaced
     * from the arguments together with ticket; getInt returns 0 when "bind_type" is missing, and 0
     * then falls to the default title and the default popAfterBind branch.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        if (rootView == null) {
            return null;
        } else {
            this.bindType = 2;

            Bundle arguments = this.getArguments();
            if (arguments != null) {
                this.bindType = arguments.getInt("bind_type");
                this.ticket = arguments.getString("ticket");
            }

            setupBackTitleBar(rootView, -1);

            setupTwoEditTexts(2);

            resizeEditTexts();

            TitleBarView titleBar = (TitleBarView) this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_feedback_title_bar_view"));
            titleBar.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // If closeWithCheckPayStatus reports that it handled the close, nothing else
                    // runs; otherwise types 1 and 4 report a login cancel before the activity
                    // finishes.
                    if (BindPhoneFragment.this.closeWithCheckPayStatus()) {
                        return;
                    }

                    if (bindType == 1 || bindType == 4) {
                        retLoginCancel(getString(ResourceHelper.getResId("string", "mumu_sdk_login_cancel")));
                    }
                    mAc.finish();

                }
            });

            titleBar.setBackClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BindPhoneFragment.this.handleBack();
                }
            });

            // Type 2 picks change or bind wording from whether the current sub-account already has
            // a mobile, type 3 leaves hintRes at -1, and any other type uses the general bind
            // wording and hint.
            int titleRes;
            int hintRes = -1;
            switch (this.bindType) {

                case 2:
                    UserInfo2 userInfo2 = UserSessionManager.getInstance().getSubAccountByUid(UserSessionManager.getInstance().getUid());
                    if (userInfo2 != null && userInfo2.isBindMobile()) {
                        titleRes = ResourceHelper.getResId("string", "mumu_sdk_user_center_change_bind_phone");
                        hintRes = ResourceHelper.getResId("string", "mumu_sdk_user_center_after_identify_change_phone_hint");
                    } else {
                        titleRes = ResourceHelper.getResId("string", "mumu_sdk_user_center_input_bind_phone");
                        hintRes = ResourceHelper.getResId("string", "mumu_sdk_user_center_after_identify_bind_phone_hint");
                    }
                    break;
                case 3:
                    titleRes = ResourceHelper.getResId("string", "mumu_sdk_user_center_bind_mobile_for_account_safety");
                    break;
                default:
                    titleRes = ResourceHelper.getResId("string", "mumu_sdk_user_center_input_bind_phone");
                    hintRes = ResourceHelper.getResId("string", "mumu_sdk_user_center_input_bind_phone_hint");

            }

            rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_layout_back")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BindPhoneFragment.this.handleBack();
                }
            });

            this.setTitle(titleRes);

            this.hideSubtitle();

            this.setSubtitleHintRes(hintRes);

            final MuMuEditTextLayout phoneEditLayout = (MuMuEditTextLayout) this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_1"));
            this.phoneInput = (EditText) phoneEditLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
            this.phoneInput.setHint(ResourceHelper.getResId("string", "mumu_sdk_user_center_input_phone"));
            phoneEditLayout.setPhoneMode();

            this.phoneInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    BindPhoneFragment.this.updateSubmitEnabled();
                }
            });

            // On builds where isSpecialBuild is true, each input requests a new layout every time
            // its focus changes.
            boolean isSpecialBuild = DeviceChecker.isSpecialBuild();
            if (isSpecialBuild) {
                this.phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        BindPhoneFragment.this.phoneInput.requestLayout();
                    }
                });

            }

            final MuMuEditTextLayout captchaEditLayout = (MuMuEditTextLayout) this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_2"));
            this.captchaInput = (EditText) captchaEditLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
            this.captchaInput.setHint(ResourceHelper.getResId("string", "mumu_sdk_login_captcha_hint"));
            captchaEditLayout.setSmsCodeMode();

            this.captchaInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    BindPhoneFragment.this.updateSubmitEnabled();
                }
            });

            if (isSpecialBuild) {
                this.captchaInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        BindPhoneFragment.this.captchaInput.requestLayout();
                    }
                });
            }

            MuMuCaptchaButton captchaButton = (MuMuCaptchaButton) captchaEditLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_sms_btn"));
            // The SMS button is tied to phoneInput with the "mobi_change" argument whatever the
            // bind type.
            captchaButton.bindInput(this.phoneInput, "mobi_change");
            this.submitButton = (MuMuLoadingButton) this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button"));
            this.submitButton.setText(ResourceHelper.getResId("string", "mumu_sdk_user_center_bind"));

            // True only for type 2, where the extra option below is hidden; it does not affect
            // submitButton.
            boolean isEnable = this.bindType == 2;

            this.submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    BindPhoneFragment.this.submitBind();
                }
            });

            TextView signOption = (TextView) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_sign_option"));
            signOption.setText(ResourceHelper.getResId("string", "mumu_sdk_login_bind_withhold"));

            if (isEnable) {
                signOption.setVisibility(View.GONE);
            } else {
                signOption.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Type 4 asks for confirmation before skipping, type 1 skips at once, type
                        // 3 closes the screen, and any other type does nothing on click.
                        int type = bindType;
                        if (type == 4) {
                            Activity activity = BindPhoneFragment.this.getActivityContext();

                            if (activity != null) {
                                ConfirmDialogFragment.showConfirmAndCancel(activity
                                        , ResourceHelper.getResId("string", "mumu_sdk_wechat_skip_bind_mobile_warn")
                                        , new ConfirmDialogFragment.ConfirmListener() {
                                            @Override
                                            public void onCancel() {
                                            }

                                            @Override
                                            public void onConfirm() {
                                                BindPhoneFragment.this.skipBindPhone();
                                            }
                                        });
                            }
                        } else if (type == 1) {
                            BindPhoneFragment.this.skipBindPhone();
                        } else if (type == 3) {
                            BindPhoneFragment.this.close();
                        }

                    }
                });
            }

            // Sets the starting state of the button, because the watchers fire only on later
            // edits.
            this.updateSubmitEnabled();

            LegacySdkApi.saveCredentials("手机号码", "手机号码-完成身份认证");
            return rootView;

        }


    }
    /**
     * 在子线程中处理微信登录结果
     */
    static class WechatVerifyThread extends Thread {
        /**
         * Set in the constructor and read only by the nested callback, which gets the activity and
         * tag through them.
         */
        final BindPhoneFragment fragment;
        final String tag;
        final LoginResponse envelope;

        WechatVerifyThread(BindPhoneFragment fragment, String tag, LoginResponse envelope) {
            this.fragment = fragment;
            this.tag = tag;
            this.envelope = envelope;
        }

        /**
         * The base onFinish therefore runs on this worker thread with the envelope already in
         * hand, not on the UI thread.
         */
        public void run() {
            super.run();
            (new WechatVerifyCallback(this, this.fragment.mAc)).onFinish(this.envelope);
        }

        /**
         * Success logs an event, caches the envelope's URLs and reports the login result under the
         * tag; failure logs a failure event and shows the message.
         */
        static class WechatVerifyCallback extends ApiResponseCallback<LoginResponse> {
            final WechatVerifyThread thread;

            WechatVerifyCallback(WechatVerifyThread thread, Activity activity) {
                super(activity);
                this.thread = thread;
            }

            /**
             * Only the captcha path reaches this thread, because the skip path passes
             * isBindedPhone false, so the tag here is the phone that was bound.
             */
            protected String handleVerify(LoginResponse envelope) {
                return LoginHelper.handleVerifyResult(this.thread.fragment.getActivity(), this.thread.tag, envelope);
            }

            public void onSuccess(LoginResponse envelope) {
                AnalyticsEvents.trackEvent("login_wechat_success");
                SdkPrefs.cacheEntryAndOtherUrls(envelope);
                LoginHelper.notifyLoginResult(this.thread.fragment.mAc, this.thread.tag, envelope);
            }

            public void onError(int errorCode, String errorMsg) {
                AnalyticsEvents.trackEvent("login_wechat_fail");
                ToastUtil.show(this.thread.fragment.getActivity(), errorMsg);
            }
        }
    }

    /**
     * Handles the envelope from submitMobileBind for types 1 and 4. Both onSuccess and codes 0,
     * 2001 and 3001 continue with isBindedPhone true and the phone as tag, then show the
     * captcha-path tip.
     */
    private static class BindMobileCallback extends ApiResponseCallback<LoginResponse> {
        final BindPhoneFragment fragment;
        final String phone;

        BindMobileCallback(BindPhoneFragment fragment, Activity context, String phone) {
            super(context);
            this.fragment = fragment;
            this.phone = phone;
        }

        protected String handleVerify(LoginResponse envelope) {
            return LoginHelper.handleVerifyResult(this.fragment.getActivity(), (String)null, envelope);
        }

        /**
         * These three codes are handed to BindSuccessRunnable on the main thread instead of the
         * base handling.
         */
        public void onFinish(LoginResponse envelope) {
            int code = envelope.getCode();
            switch(code) {
                case 0:
                case 2001:
                case 3001:
                    HttpApi.postToMain(new BindSuccessRunnable(this
                            , envelope));
                    break;
                default:
                    super.onFinish(envelope);
            }

        }

        /**
         * Unlike the special-code path, this one also caches URLs and saves the login info under
         * the phone.
         */
        public void onSuccess(LoginResponse envelope) {
            if (this.fragment.bindType == 4) {
                AnalyticsEvents.trackEvent("login_wechat_bind_success");
            }

            SdkPrefs.cacheEntryAndOtherUrls(envelope);
            LoginHelper.saveLoginInfo(this.fragment.getActivity(), this.phone, envelope);
            this.fragment.routeAfterLogin(envelope, true, this.phone);
            this.fragment.showBindResultTip(false, envelope.setPsw);
        }

        public void onError(int errorCode, String errorMsg) {
            // Clears the loading state so the button can be used again, and records a failed bind
            // for type 4.
            this.fragment.submitButton.hideLoading();
            if (this.fragment.bindType == 4) {
                AnalyticsEvents.trackEvent("login_wechat_bind_fail");
            }

            ToastUtil.show(this.fragment.getActivity(), errorMsg);
        }
        /**
         * Same steps as onSuccess for the special codes: it records the type 4 event and routes
         * on, but saves neither the login info nor the URLs.
         */
        static class BindSuccessRunnable implements Runnable {
            final BindMobileCallback callback;
            final LoginResponse envelope;

            BindSuccessRunnable(BindMobileCallback callback, LoginResponse envelope) {
                this.callback = callback;
                this.envelope = envelope;
            }

            public void run() {
                if (this.callback.fragment.bindType == 4) {
                    AnalyticsEvents.trackEvent("login_wechat_bind_success");
                }

                this.callback.fragment.routeAfterLogin(this.envelope, true, this.callback.phone);
                this.callback.fragment.showBindResultTip(false, this.envelope.setPsw);
            }

        }

    }

}
