/*
 * Quick sign-up screen where the user chooses a password, typed twice, and gets an account
 * created. The view is built and wired once and cached in rootView; later onCreateView calls
 * detach and reuse it. The submit button is enabled only while both fields hold text, and a click
 * checks that the password is non-empty and matches the confirmation before quickSignUp sends it.
 * On success the response is cached and the flow moves on to BindPhoneFragment with the returned
 * ticket and user id.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.util.ApiResponseCallback;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;

/**
 * 快速注册用户界面
 */
public class SignUpFragment extends BaseFragment {

    /**
     * Survives view recreation, so inflation and listener setup run only on the first
     * onCreateView.
     */
    protected View rootView;

    private MuMuLoadingButton submitButton;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private TextView jumpToSignUpText;

    /**
     * Reset to elapsedRealtime on every onCreateView and returned from the jump link's
     * getThrottleInterval.
     */
    private long startTime;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        startTime = SystemClock.elapsedRealtime();
        final Activity context = getActivityContext();
        if (rootView == null) {
            rootView = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_sign_up_quickly"), container, false);
            TitleBarView titleBarView = (TitleBarView) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view"));
            // The back arrow pops this page or finishes the activity through popOrFinish; it does
            // nothing when no BaseActivityApi is available.
            titleBarView.showBackTitleNew(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivityApi baseActivityApi = getBaseActivityApi();
                    if (baseActivityApi != null) {
                        baseActivityApi.popOrFinish(mAc);
                    }
                }
            }, getString(ResourceHelper.getResId("string", "mumu_sdk_sign_up_quickly")));
            titleBarView.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports a login cancel when possible, then finishes the activity even if no
                    // BaseActivityApi is available.
                    BaseActivityApi baseActivityApi = getBaseActivityApi();
                    if (baseActivityApi != null) {
                        baseActivityApi.loginCancel(getString(ResourceHelper.getResId("string", "mumu_sdk_login_cancel")), mAc);
                    }
                    mAc.finish();
                }
            });
            // The close button is still wired above; this flag only hides it.
            if (ClientFeatureFlags.isLoginCloseDisabled()) {
                titleBarView.hideCloseButton();
            }

            // Both field layouts take the input height from DimenUtil, as do the edit texts and
            // the submit button below.
            MuMuEditTextLayout passwordEditTextLayout = (MuMuEditTextLayout) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_1"));
            ViewGroup.LayoutParams p = passwordEditTextLayout.getLayoutParams();
            p.height = DimenUtil.getDimensionByKey(context, DimenUtil.inputEdittextHeight, false);
            passwordEditTextLayout.setLayoutParams(p);

            MuMuEditTextLayout passwordEditTextLayout2 = (MuMuEditTextLayout) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_2"));
            p = passwordEditTextLayout2.getLayoutParams();
            p.height = DimenUtil.getDimensionByKey(context, DimenUtil.inputEdittextHeight, false);
            passwordEditTextLayout2.setLayoutParams(p);

            // Both layouts contain a child with the same id, so each edit text is looked up inside
            // its own layout; searching rootView would return the first one twice.
            passwordInput = (EditText) passwordEditTextLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
            p = passwordInput.getLayoutParams();
            p.height = DimenUtil.getDimensionByKey(context, DimenUtil.inputEdittextHeight, false);
            passwordInput.setLayoutParams(p);
            passwordInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.getDimensionByKey(context, DimenUtil.inputEdittextTextSize, false));
            passwordInput.setHint(ResourceHelper.getResId("string", "mumu_sdk_login_input_pw"));
            passwordEditTextLayout.setPasswordMode();
            // Every edit in either field re-evaluates whether submit is enabled.
            passwordInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateSubmitEnabled();
                }
            });

            confirmPasswordInput = (EditText) passwordEditTextLayout2.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
            p = confirmPasswordInput.getLayoutParams();
            p.height = DimenUtil.getDimensionByKey(context, DimenUtil.inputEdittextHeight, false);
            confirmPasswordInput.setLayoutParams(p);
            confirmPasswordInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.getDimensionByKey(context, DimenUtil.inputEdittextTextSize, false));
            confirmPasswordInput.setHint(ResourceHelper.getResId("string", "mumu_sdk_login_input_pw_again"));
            passwordEditTextLayout2.setPasswordMode();
            confirmPasswordInput.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    updateSubmitEnabled();
                }
            });

            // The layout's SMS-code buttons are sized to match but hidden; this screen sends no
            // code.
            MuMuCaptchaButton smsCodeButton = (MuMuCaptchaButton) passwordEditTextLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_sms_btn"));
            ViewGroup.LayoutParams btnLayoutParams = smsCodeButton.getLayoutParams();
            btnLayoutParams.width = DimenUtil.getDimensionByKey(context, DimenUtil.inputSmsBtnWidth, false);
            smsCodeButton.setLayoutParams(btnLayoutParams);
            smsCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.getDimensionByKey(context, DimenUtil.inputEdittextTextSize, false));
            smsCodeButton.setVisibility(View.GONE);

            MuMuCaptchaButton smsCodeButton2 = (MuMuCaptchaButton) passwordEditTextLayout2.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_sms_btn"));
            btnLayoutParams = smsCodeButton2.getLayoutParams();
            btnLayoutParams.width = DimenUtil.getDimensionByKey(context, DimenUtil.inputSmsBtnWidth, false);
            smsCodeButton2.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimenUtil.getDimensionByKey(context, DimenUtil.inputEdittextTextSize, false));
            smsCodeButton2.setLayoutParams(btnLayoutParams);
            smsCodeButton2.setVisibility(View.GONE);

            jumpToSignUpText = (TextView) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_sign_jump_to_sign_up_page"));
            // The link back to the previous page uses the throttled listener; its click calls
            // popOrFinish like the back arrow.
            DimenUtil.setOnThrottledClickListener(jumpToSignUpText, new DimenUtil.ThrottledClickListener() {
                @Override
                public long getThrottleInterval() {
                    return startTime;
                }

                @Override
                public void onClick2() {
                    BaseActivityApi baseActivityApi = getBaseActivityApi();
                    if (baseActivityApi != null) {
                        baseActivityApi.popOrFinish(mAc);
                    }
                }
            });

            rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button_layout")).setPadding(0, DimenUtil.getDimensionByKey(context, DimenUtil.inputButtonMargin, false), 0, 0);
            submitButton= (MuMuLoadingButton) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button"));
            p = submitButton.getLayoutParams();
            p.height = DimenUtil.getDimensionByKey(context, DimenUtil.inputEdittextHeight, false);
            submitButton.setLayoutParams(p);
            submitButton.setText(ResourceHelper.getResId("string", "mumu_sdk_sign_up_to_generate_id"));
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks run in order: empty password first, then mismatch. With "abc" and an
                    // empty confirmation the empty check passes and the mismatch toast shows; only
                    // a matching non-empty pair reaches quickSignUp.
                    final String password = passwordInput.getText().toString();
                    final String password2 = confirmPasswordInput.getText().toString();
                    if (TextUtils.isEmpty(password)) {
                        ToastUtil.show(getString(ResourceHelper.getResId("string", "mumu_sdk_login_error_password_null")));
                        return;
                    }
                    if (!password.equals(password2)) {
                        ToastUtil.show(getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_inconsistent_password_input")));
                        return;
                    }
                    // Only the first field's value is sent; the confirmation serves just for the
                    // equality check.
                    quickSignUp(password);
                }
            });
        } else {
            // A reused view may still belong to the old container; ending its pending transition
            // and removing it lets the framework attach it again, since adding a view that already
            // has a parent throws IllegalStateException.
            ViewGroup mContainer = (ViewGroup) rootView.getParent();
            if (mContainer != null) {
                mContainer.endViewTransition(rootView);
                mContainer.removeView(rootView);
            }
        }

        // Runs on both paths so the button state matches whatever text the reused fields still
        // hold.
        updateSubmitEnabled();
        // Reports a page view with id 5 on every view creation, with the page name looked up for
        // the same id.
        EventReporter.report(5, LoginFragment.getPageNameById(5));
        return rootView;
    }

    private void quickSignUp(String password) {
        // Loading shows until either callback runs; both hide it before doing anything else.
        submitButton.showLoading();
        HttpApi.getInstance().signUp(password, new ApiResponseCallback<LoginResponse>(mAc) {
            @Override
            public void onSuccess(LoginResponse result) {
                submitButton.hideLoading();
                // Response data is cached before navigating away.
                SdkPrefs.cacheEntryAndOtherUrls(result);
                String ticket = result.ticket;
                // Arguments for BindPhoneFragment: theme and bind_type fixed at 1, plus the ticket
                // and uid from the response.
                Bundle args = new Bundle();
                args.putInt("theme", 1);
                args.putInt("bind_type", 1);
                args.putString("ticket", ticket);
                args.putInt("user_id", result.uid);
                Fragment fragment = new BindPhoneFragment();
                fragment.setArguments(args);
                entry(fragment, true, "BindPhoneFragment");
                // Records result.userObfId for event reporting after the navigation is started.
                EventReporter.setUserObfId(result.userObfId);
            }

            @Override
            public void onError(int statusCode, String message) {
                // On failure the entered passwords stay in place and the server message is shown
                // as a toast.
                submitButton.hideLoading();
                ToastUtil.show(message);
            }
        });
    }

    /**
     * Needs text in both fields but does not compare them; equality is checked only on click.
     */
    private void updateSubmitEnabled() {
        submitButton.setEnabled(!TextUtils.isEmpty(passwordInput.getText()) && !TextUtils.isEmpty(confirmPasswordInput.getText()));
    }
}
