/*
 * Shows a two-field form for setting or changing a login password or a numeric pay password, and
 * sends it through one of several account API calls chosen by the "type" argument. onCreateView
 * copies the arguments into fields before initViews builds the form, because the layout, hints,
 * close behaviour and later navigation all read type and fromTag. submit checks that both entries
 * match, starts the button's loading state and dispatches by type, and each request's error path
 * stops loading and shows the server message. On success the session's password flags are updated,
 * and either goBackByType or the goods-info close path decides where the user lands.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.util.ApiResponseCallback;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;

/**
 * Every string field defaults to empty, so the equals checks on type and fromTag work even when no
 * arguments were supplied.
 */
public class PasswordChangeFragment extends InputFragment implements FragmentBackHandler {
    private String type = "";
    private String smsCode = "";
    private String oldPassword = "";
    private String mobile = "";
    private String ticket = "";
    private String fromTag = "";
    private EditText passwordInput;
    private EditText confirmInput;
    private MuMuLoadingButton submitButton;

    /**
     * Changes the login password using the old password from the arguments. Success goes through
     * onPasswordSetSuccess, so both the sub-account flag and the stored login flag are updated.
     */
    private void updatePasswordByPassword(String psw) {
        AccountApi.getInstance().updatePassword(oldPassword, psw, new ApiResponseCallback<BaseResponse>(getActivity()) {
            @Override
            public void onSuccess(BaseResponse data) {
                onPasswordSetSuccess();
            }

            @Override
            public void onError(int code, String message) {
                submitButton.hideLoading();
                Toaster.showToast(getActivity(), message);
            }
        });
    }

    /**
     * Same flow as the old-password variant, but the request carries the SMS code from the
     * arguments instead of the old password.
     */
    private void updatePasswordBySms(String psw) {
        AccountApi.getInstance().submitVerification(smsCode, psw, new ApiResponseCallback<BaseResponse>(getActivity()) {
            @Override
            public void onSuccess(BaseResponse data) {
                onPasswordSetSuccess();
            }

            @Override
            public void onError(int code, String message) {
                submitButton.hideLoading();
                Toaster.showToast(getActivity(), message);
            }
        });
    }

    /**
     * Builds the form from the values that onCreateView has already read. The two pay-password
     * types put both fields in numeric mode with pay-password hints, and every other type uses
     * plain password mode.
     */
    private void initViews(View view) {
        Bundle arg = getArguments();
        if (arg != null) {
            // A caller-supplied title resource takes priority, and -1 means none was given, so the
            // change-password title is used instead. The title bar is set up only when arguments
            // exist.
            int titleRest = arg.getInt("center_title_id", -1);
            if (titleRest == -1) {
                titleRest = ResourceHelper.getResId("string", "mumu_sdk_user_center_change_pw");
            }

            setTitleBar(view, titleRest, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title bar's back action uses the same type-based navigation as the
                    // system back key.
                    goBackByType();
                }
            });
        }
        setupTwoEditTexts(0);
        resizeEditTexts();
        hideSubtitle();
        setSubtitleHintRes(ResourceHelper.getResId("string", "mumu_sdk_user_center_bind_account_tip"));
        MuMuEditTextLayout et1Layout = (MuMuEditTextLayout) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_1"));
        // Both layouts contain a child with the same id, so each EditText is looked up inside its
        // own layout rather than from the root view.
        passwordInput = (EditText) et1Layout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
        if (type.equals("type_update_pay_psw") || type.equals("type_update_pay_psw_wechat")) {
            et1Layout.setNumericPasswordMode();
            passwordInput.setHint(ResourceHelper.getResId("string", "mumu_sdk_login_input_pay_pw"));
            LegacySdkApi.saveCredentials("支付密码", "支付密码-通过身份验证");

        } else {
            et1Layout.setPasswordMode();
            passwordInput.setHint(ResourceHelper.getResId("string", "mumu_sdk_login_input_pw"));
        }

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Re-evaluates the button on each edit, so it stays enabled only while both fields
                // hold text.
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        MuMuEditTextLayout et2Layout = (MuMuEditTextLayout) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_2"));
        confirmInput = (EditText) et2Layout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
        if (type.equals("type_update_pay_psw") || type.equals("type_update_pay_psw_wechat")) {
            et2Layout.setNumericPasswordMode();
            confirmInput.setHint(ResourceHelper.getResId("string", "mumu_sdk_login_input_pay_pw_again"));
        } else {
            et2Layout.setPasswordMode();
            confirmInput.setHint(ResourceHelper.getResId("string", "mumu_sdk_login_input_pw_again"));
        }

        confirmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        submitButton = (MuMuLoadingButton) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button"));
        submitButton.setText(ResourceHelper.getResId("string", "mumu_sdk_alert_confirm"));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // In the forgot-password flow a link back to the sign-in page is shown. The close button
        // cancels the whole login here: it reports cancellation with the cancel message and then
        // finishes the activity.
        if (type.equals("type_forget_psw")) {
            TextView tvSignOption = (TextView) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_sign_option"));
            tvSignOption.setText(ResourceHelper.getResId("string", "mumu_sdk_back_to_sign_in_page"));
            tvSignOption.setVisibility(View.VISIBLE);

            setCloseListener(view, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    retLoginCancel(getString(ResourceHelper.getResId("string", "mumu_sdk_login_cancel")));
                    mAc.finish();
                }
            });
        } else {
            setupCloseButton(view);
        }

        // Sets the initial enabled state. Both fields start empty, so the button starts disabled.
        updateSubmitState();
    }

    /**
     * Used by both pay-password types, it sends the ticket and the new pay password through
     * bindPhone. On success the toast is picked before the flag is set: a sub account without a
     * pay password gets the set-empty-pay-password message, and one that already has one gets the
     * modify message. It then calls onPasswordSet directly, so the stored login record is not
     * touched on this path.
     */
    private void updatePayPassword(String psw) {
        AccountApi.getInstance().bindPhone(ticket, psw, new ApiResponseCallback<BaseResponse>(getActivity()) {
            @Override
            public void onSuccess(BaseResponse data) {
                UserInfo2 info = UserSessionManager.getInstance().getSubAccountByUid(UserSessionManager.getInstance().getUid());
                if (info != null) {
                    if (info.isSetPayPsw()) {
                        LegacySdkApi.saveCredentials("支付密码", "支付密码-修改支付密码成功");
                        Toaster.showToast(getActivity(), getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_pw_modify_success")));
                    } else {
                        Toaster.showToast(getActivity(), getString(ResourceHelper.getResId("string", "mumu_sdk_set_empty_pay_password_success")));
                    }
                }

                // Marks the sub account as having a pay password and stores it back, so later
                // checks see the new state.
                if (info != null) {
                    info.setSetPayPsw(true);
                    UserSessionManager.getInstance().setSubAccount(info);
                }

                onPasswordSet();
            }

            @Override
            public void onError(int code, String message) {
                submitButton.hideLoading();
                Toaster.showToast(getActivity(), message);
            }
        });
    }

    /**
     * Resets the password with the mobile number, SMS code and new password. On success it
     * navigates first and only then shows the modify-success toast, and no session flags change on
     * this path.
     */
    private void resetPasswordByMobile(String psw) {
        AccountApi.getInstance().submitRegistration(mobile, smsCode, psw, new ApiResponseCallback<BaseResponse>(getActivity()) {
            @Override
            public void onSuccess(BaseResponse data) {
                goBackByType();
                Toaster.showToast(getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_pw_modify_success")));
            }

            @Override
            public void onError(int code, String message) {
                submitButton.hideLoading();
                Toaster.showToast(getActivity(), message);
            }
        });
    }

    /**
     * The token comes from the current valid login. If there is no valid login, an empty token is
     * sent along with the ticket.
     */
    private void updatePasswordByWechat(String ps) {
        LoginInfo login = UserSessionManager.getInstance().getValidLogin();
        String token = "";
        if (login != null) {
            token = login.getToken();
        }

        AccountApi.getInstance().submitSmsLogin(token, ticket, ps, new ApiResponseCallback<BaseResponse>(getActivity()) {
            @Override
            public void onSuccess(BaseResponse data) {
                onPasswordSetSuccess();
            }

            @Override
            public void onError(int code, String message) {
                submitButton.hideLoading();
                Toaster.showToast(getActivity(), message);
            }
        });
    }

    /**
     * When opened from the goods-info screen, it first tries closeWithCheckPayStatus and falls
     * back to close() if that reports false. Otherwise it navigates by type.
     */
    private void onPasswordSet() {
        if (fromTag.equals("fragment_tag_goods_info")) {
            boolean isDone = closeWithCheckPayStatus();
            if (!isDone) {
                close();
            }
            return;
        }

        goBackByType();
    }

    /**
     * Maps the type string to a number, then picks the navigation. Numbers 0 to 2 (sms, old
     * password, pay password) coming from goods info clear back to IdentifyUserFragment, and 3 to
     * 4 (the two wechat types) clear back to WechatQrcodeFragment. Either group opened from
     * anywhere else pops to AccountManageFragment. Forgot-password (5) and any unknown type (-1)
     * fall to default and just go back. Example: type_update_pay_psw_wechat from goods info gives
     * 4 and clears to WechatQrcodeFragment.
     */
    private void goBackByType() {
        int actType = -1;
        switch (type) {
            case "type_update_psw_by_sms":
                actType = 0;
                break;
            case "type_update_psw_by_psw":
                actType = 1;
                break;
            case "type_update_pay_psw":
                actType = 2;
                break;
            case "type_update_psw_by_wechat":
                actType = 3;
                break;
            case "type_update_pay_psw_wechat":
                actType = 4;
                break;
            case "type_forget_psw":
                actType = 5;
                break;
        }

        switch (actType) {
            case 0:
            case 1:
            case 2:
                if (fromTag.equals("fragment_tag_goods_info")) {
                    clear("IdentifyUserFragment");
                    return;
                }
                break;

            case 3:
            case 4:
                if (fromTag.equals("fragment_tag_goods_info")) {
                    clear("WechatQrcodeFragment");
                    return;
                }
                break;

            default:
                back();
                return;
        }

        pop("AccountManageFragment");
    }

    /**
     * Picks the toast from the sub account's isSetPsw before flipping it: false gives the
     * set-success message and true gives the modify-success message. The sub account and the
     * stored login record then each get the password flag set, but only if they exist, before
     * navigation runs.
     */
    private void onPasswordSetSuccess() {
        LoginInfo login;
        String pwId;

        UserInfo2 info = UserSessionManager.getInstance().getSubAccountByUid(UserSessionManager.getInstance().getUid());
        if (info != null) {
            if (info.isSetPsw()) {
                pwId = "mumu_sdk_user_center_pw_modify_success";
            } else {
                pwId = "mumu_sdk_user_center_set_pw_success";
            }

            Toaster.showMessage(getActivity(), getString(ResourceHelper.getResId("string", pwId)));
            info.setSetPsw(true);
            UserSessionManager.getInstance().setSubAccount(info);
        }

        login = UserSessionManager.getInstance().getValidLogin();
        if (login != null) {
            login.setSetPsw(true);
            UserSessionManager.getInstance().storeLogin(login);
        }

        onPasswordSet();
    }

    /**
     * Mismatched entries are rejected with a toast before any loading state or request starts.
     */
    private void submit() {
        String psw = passwordInput.getText().toString();
        String confirmPsw = confirmInput.getText().toString();
        if (!psw.equals(confirmPsw)) {
            Toaster.showToast(ResourceHelper.getResId("string", "mumu_sdk_user_center_inconsistent_password_input"));
            return;
        }

        // Loading is shown before dispatch, and each request's error callback hides it again.
        submitButton.showLoading();
        switch (type) {
            case "type_update_psw_by_wechat":
                updatePasswordByWechat(psw);
                break;
            case "type_update_psw_by_psw":
                updatePasswordByPassword(psw);
                break;
            case "type_update_psw_by_sms":
                updatePasswordBySms(psw);
                break;
            case "type_forget_psw":
                resetPasswordByMobile(psw);
                break;
            case "type_update_pay_psw":
            case "type_update_pay_psw_wechat":
                updatePayPassword(psw);
                break;
        }
    }

    /**
     * A field that has not been looked up yet counts as filled. initViews assigns submitButton
     * before its own direct call here.
     */
    private void updateSubmitState() {
        boolean isFilled = true;
        if (passwordInput != null && TextUtils.isEmpty(passwordInput.getText())) {
            isFilled = false;
        }

        if (confirmInput != null && TextUtils.isEmpty(confirmInput.getText())) {
            isFilled = false;
        }

        submitButton.setEnabled(isFilled);
    }

    /**
     * Consumes the back key and routes it through the type-based navigation.
     */
    @Override
    public boolean onBackPressed() {
        goBackByType();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null root from the base class means there is no view, so reading the arguments and
        // building the form are skipped.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            return null;
        }

        Bundle arg = getArguments();
        if (arg != null) {
            // Each missing key defaults to an empty string, which matches the field defaults.
            type = arg.getString("type", "");
            smsCode = arg.getString("sms_code", "");
            oldPassword = arg.getString("old_psw", "");
            mobile = arg.getString("mobile", "");
            ticket = arg.getString("ticket", "");
            fromTag = arg.getString(BaseFragment.FROM_TAG, "");
        }

        initViews(rootView);
        return rootView;
    }
}
