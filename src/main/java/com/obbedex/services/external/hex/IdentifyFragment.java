/*
 * Runs an identity check that asks the current user for either their login password or an SMS code
 * before opening a follow-up screen. The static starters read the current sub-account from
 * UserSessionManager and fill a Bundle with keys such as identify_type, title_hint, theme and
 * next_fragment. They then push a fragment through the activity's BaseActivityApi. onCreateView
 * reads those arguments, builds the password or captcha layout, and wires the submit button. Each
 * submit asks HttpApi for a ticket; on success gotoNextFragment creates the class named in
 * next_fragment, passes the ticket and password on in the same argument Bundle, and navigates to
 * it.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.util.ApiResponseCallback;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;

public class IdentifyFragment extends InputFragment {

    /**
     * Read from the identify_aim argument; it is sent with the password check and picks the
     * captcha button's scene.
     */
    private String identifyAim;

    /**
     * Field of the first input layout, which both setup methods hide; inputEdit is the second
     * layout's field and carries the password or SMS code.
     */
    private EditText mobileEdit;
    private EditText inputEdit;
    private MuMuLoadingButton submitButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent builds the view first, because the setup methods below look things up through
        // the rootView field.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        String titleHint = "";
        // -1 means no title argument was given, which later hides the subtitle instead of setting
        // it.
        int title = -1;
        int identifyType = 0;
        Bundle args = getArguments();
        if (args != null) {
            identifyAim = args.getString("identify_aim");
            identifyType = args.getInt("identify_type");
            title = args.getInt("title", -1);
            titleHint = args.getString("title_hint", "");
        }
        // 1: identify by password, otherwise by sms code
        switch (identifyType) {
            case 1:
                setupPasswordView(args);
                break;
            // Any value other than 1 takes the captcha path, including a missing argument, because
            // identifyType then stays 0.
            case 0:
            default:
                setupCaptchaView(args);
                break;
        }
        if (title != -1) {
            setSubtitle(title);
        } else {
            hideSubtitle();
        }

        // Runs after the switch, so title_hint replaces the mobile-number hint that
        // setupCaptchaView set; a missing hint leaves "".
        setSubtitleHint(titleHint);

        // Both layouts hold a child with the same inner id, so each lookup goes through its own
        // layout first.
        mobileEdit = this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_1"))
                .findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
        inputEdit = this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_2"))
                .findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
        submitButton = this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button"));
        int confirmId = ResourceHelper.getResId("string", "mumu_sdk_alert_confirm");
        submitButton.setText(confirmId);
        // Starts disabled; the watcher below enables it only while inputEdit holds non-empty text.
        submitButton.setEnabled(false);

        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && !TextUtils.isEmpty(s.toString())) {
                    submitButton.setEnabled(true);
                } else {
                    submitButton.setEnabled(false);
                }
            }
        });
        // Copied into a final local so the click listener can read it.
        final int type = identifyType;
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type != 1) {
                    // The captcha path records two fixed strings through LegacySdkApi before
                    // submitting; the password path does not.
                    LegacySdkApi.saveCredentials("\u624b\u673a\u53f7\u7801",
                            "\u624b\u673a\u53f7\u7801-\u66f4\u6539\u624b\u673a\u53f7\u7801-\u9a8c\u8bc1\u7801\u9a8c\u8bc1");
                    submitCaptcha();
                } else {
                    submitPassword();
                }
            }
        });

        // Called each time the view is created, with one fixed string.
        LegacySdkApi.clearUser("\u624b\u673a\u53f7\u7801\u8ba4\u8bc1");

        return rootView;
    }

    /**
     * With no mobile on the account, the user proves identity by password; otherwise an SMS code
     * goes to the current number. Both paths continue to BindPhoneFragment. The empty identify_aim
     * makes setupCaptchaView fall back to the mobi_change scene.
     */
    static void startBindPhone(Activity activity) {
        UserInfo2 user = UserSessionManager.getInstance().getSubAccountByUid(UserSessionManager.getInstance().getUid());
        // A missing user and a null mobile both become "", so one emptiness check covers both.
        String mobile = user == null || user.getMobile() == null ? "" : user.getMobile();
        Bundle b = new Bundle();
        if (TextUtils.isEmpty(mobile)) {
            b.putInt("identify_type", 1);
            b.putInt("center_title_id", ResourceHelper.getResId("string", "mumu_sdk_user_center_input_bind_phone"));
            b.putString("title_hint", activity.getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_identify_bind_phone_hint")));
        } else {
            b.putInt("identify_type", 0);
            b.putInt("center_title_id", ResourceHelper.getResId("string", "mumu_sdk_user_center_go_to_change_phone"));
            b.putString("title_hint", activity.getString(ResourceHelper.getResId("string", "mumu_sdk_identify_yourself")) + "，" + mobile);
            b.putString(BaseFragment.FROM_TAG, "AccountMobileFragment");
        }
        b.putInt("bind_type", 2);
        b.putInt("theme", 2);
        b.putString("next_fragment", BindPhoneFragment.class.getName());
        b.putString("identify_aim", "");
        Fragment f = new IdentifyFragment();
        f.setArguments(b);
        BaseActivityApi api = NavigatorManager.getInstance().findPageByActivity(activity);
        // Without a page for this activity, nothing is pushed and no error is shown.
        if (api != null) {
            api.pushFragmentWithBackStack(f, true, "IdentifyUserFragment", activity);
        }
    }

    /**
     * The branches are tried in order: the existing pay password, then phone or login password,
     * then WeChat, otherwise nothing opens. Passing type as true skips the first branch even when
     * a pay password is set.
     */
    public static void startPayPswIdentify(Activity activity, String fromTag, boolean type) {
        // get activity api for fragment navigation
        BaseActivityApi api = NavigatorManager.getInstance().findPageByActivity(activity);
        if (api == null) {
            return;
        }
        // get user info
        UserInfo2 user = UserSessionManager.getInstance().getSubAccountByUid(
                UserSessionManager.getInstance().getUid());
        if (user == null) {
            return;
        }

        Bundle args = new Bundle();
        args.putString(BaseFragment.FROM_TAG, fromTag);
        // Only this tag gets theme 3; any other tag, including null, gets theme 2.
        if (fromTag != null && fromTag.equals("fragment_tag_goods_info")) {
            args.putInt("theme", 3);
        } else {
            args.putInt("theme", 2);
        }
        args.putInt("center_title_id", user.isSetPayPsw() ?
                ResourceHelper.getResId("string", "mumu_sdk_user_center_modify_pay_password") :
                ResourceHelper.getResId("string", "mumu_sdk_sdk_pay_pws_verify_fail_content"));
        String tag;
        Fragment f;
        // Example: type false with a pay password set opens OldPayPasswordFragment; type true with
        // a bound mobile opens this fragment in SMS mode.
        if (!type && user.isSetPayPsw()) {
            // case 1: has pay pwd, should identify by pay pwd
            args.putString("type", "type_update_pay_psw");
            f = new OldPayPasswordFragment();
            f.setArguments(args);
            tag = "IdentifyPayPswFragment";
        } else if (user.isBindMobile() || user.isSetPsw()) {
            // case 2: should identify by phone or psw
            String identifyHint = activity.getString(
                    ResourceHelper.getResId("string", "mumu_sdk_identify_yourself"));
            String mobile = user.getMobile() != null ? user.getMobile() : "";
            // The hint is built even when mobile is empty, but it is only used in the else branch
            // below.
            identifyHint += "，" + mobile;
            if (TextUtils.isEmpty(mobile)) {
                // no phone bound to this account, identify with psw
                args.putString("title_hint", activity.getString(
                        ResourceHelper.getResId("string", "mumu_sdk_user_center_identify_update_psw_hint")));
                // No bound number, so the check falls back to the login password.
                args.putInt("identify_type", 1);
            } else {
                args.putString("title_hint", identifyHint);
                args.putInt("identify_type", 0);
            }
            args.putString("type", "type_update_pay_psw");
            args.putInt("center_title_id", user.isSetPayPsw() ?
                    ResourceHelper.getResId("string", "mumu_sdk_user_center_modify_pay_password") :
                    ResourceHelper.getResId("string", "mumu_sdk_sdk_pay_pws_verify_fail_content"));
            args.putString("identify_aim", "pay_psw_change");
            args.putString("next_fragment", PasswordChangeFragment.class.getName());
            f = new IdentifyFragment();
            f.setArguments(args);
            tag = "IdentifyUserFragment";
        } else if (user.isBindWechat()) {
            // case 3: only bind with wechat, should identify by wechat scan
            Fragment wechatFragment = new WechatQrcodeFragment();
            args.putString(BaseFragment.FROM_TAG, fromTag);
            args.putInt("from", 3);
            // The WeChat screen gets the purpose under verify_type and is pushed directly, so it
            // never passes through this fragment.
            args.putString("verify_type", "pay_psw_change");
            wechatFragment.setArguments(args);
            api.pushFragmentWithBackStack(wechatFragment, true,
                    "WechatQrcodeFragment", activity);
            return;
        } else {
            // case 4: no way to identify
            return;
        }
        // open identify or pay psw fragment
        api.pushFragmentWithBackStack(f, true, tag, activity);
    }

    /**
     * The check uses SMS when a mobile is bound, or else the password when one is set. If neither
     * is set, identify_type is absent and onCreateView reads 0, which takes the captcha path.
     * After the check, gotoNextFragment opens WechatQrcodeFragment.
     */
    static void startWechatBind(Activity activity) {
        BaseActivityApi api = NavigatorManager.getInstance().findPageByActivity(activity);
        if (api == null) {
            return;
        }
        UserInfo2 uinfo = UserSessionManager.getInstance().getSubAccountByUid(UserSessionManager.getInstance().getUid());
        if (uinfo == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putInt("theme", 2);
        args.putInt("center_title_id", ResourceHelper.getResId("string", "mumu_sdk_user_center_wechat_title"));
        args.putString("identify_aim", "weixin_bind");
        args.putString("title_hint", activity.getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_identify_bind_wechat_hint")));
        args.putString(BaseFragment.FROM_TAG, "AccountManageFragment");
        args.putString("next_fragment", WechatQrcodeFragment.class.getName());
        args.putInt("from", 2);
        if (uinfo.isBindMobile()) {
            args.putInt("identify_type", 0);
        } else if (uinfo.isSetPsw()) {
            args.putInt("identify_type", 1);
        }
        Fragment identifyFragment = new IdentifyFragment();
        identifyFragment.setArguments(args);
        api.pushFragmentWithBackStack(identifyFragment, true,
                "IdentifyUserFragment", activity);
    }

    /**
     * Titles and update_psw depend on whether a password already exists. The mobile check decides
     * the route: with no mobile (or no user), the user first proves identity by password here;
     * otherwise SetPasswordFragment opens directly.
     */
    static void startSetPsw(Activity activity) {
        BaseActivityApi api = NavigatorManager.getInstance().findPageByActivity(activity);
        if (api == null) {
            return;
        }
        UserInfo2 uinfo = UserSessionManager.getInstance().getSubAccountByUid(UserSessionManager.getInstance().getUid());
        Bundle args = new Bundle();
        if (uinfo != null && uinfo.isSetPsw()) {
            args.putInt("title", ResourceHelper.getResId("string", "mumu_sdk_user_center_modify_password"));
            args.putInt("center_title_id", ResourceHelper.getResId("string", "mumu_sdk_user_center_modify_password"));
            args.putBoolean("update_psw", true);
        } else {
            args.putInt("title", ResourceHelper.getResId("string", "mumu_sdk_user_center_set_pw_title"));
            args.putInt("center_title_id", ResourceHelper.getResId("string", "mumu_sdk_user_center_set_pw_title"));
            args.putBoolean("update_psw", false);
        }
        Fragment fragment;
        String fragmentName;
        if (uinfo == null || TextUtils.isEmpty(uinfo.getMobile())) {
            args.putInt("theme", 2);
            args.putInt("identify_type", 1);
            args.putString("title_hint", activity.getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_identify_update_psw_hint")));
            args.putString(BaseFragment.FROM_TAG, "AccountManageFragment");
            args.putString("next_fragment", PasswordChangeFragment.class.getName());
            args.putString("type", "type_update_psw_by_psw");
            // Overwrites the center_title_id set above with the modify-password string, whichever
            // branch ran.
            args.putInt("center_title_id", ResourceHelper.getResId("string", "mumu_sdk_user_center_modify_password"));
            fragment = new IdentifyFragment();
            fragment.setArguments(args);
            fragmentName = "IdentifyUserFragment";
        } else {
            args.putInt("theme", 2);
            fragment = new SetPasswordFragment();
            fragment.setArguments(args);
            fragmentName = "SetPasswordWithSmsCodeFragment";
        }
        api.pushFragmentWithBackStack(fragment, true, fragmentName, activity);
    }

    /**
     * The first input layout is hidden; the second becomes a masked password field. The subtitle
     * is hidden only when FROM_TAG is AccountManageFragment.
     */
    void setupPasswordView(Bundle args) {
        String from = args.getString(BaseFragment.FROM_TAG, "");
        disableEditText();
        resizeEditTexts();
        setupCloseButton(rootView);
        if (from.equals("AccountManageFragment")) {
            hideSubtitle();
        }
        MuMuEditTextLayout layout1 = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_1"));
        layout1.setVisibility(View.GONE);
        MuMuEditTextLayout layout2 = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_2"));
        EditText input2 = layout2.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
        input2.setHint(ResourceHelper.getResId("string", "mumu_sdk_input_pswd_to_identify"));
        layout2.setPasswordMode();
    }

    void setupCaptchaView(Bundle args) {
        setupCloseButton(rootView);
        disableEditText();
        MuMuEditTextLayout layout1 = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_1"));
        layout1.setVisibility(View.GONE);
        String identifyHint = this.getString(ResourceHelper.getResId("string", "mumu_sdk_identify_yourself"));
        UserInfo2 uinfo = UserSessionManager.getInstance().getSubAccountByUid(UserSessionManager.getInstance().getUid());
        // The mobile number is appended to the hint only when one exists; onCreateView later
        // replaces this hint with title_hint.
        if (uinfo != null && uinfo.getMobile() != null) {
            identifyHint += "，" + uinfo.getMobile();
        }
        setSubtitleHint(identifyHint);

        resizeEditTexts();
        MuMuEditTextLayout layout2 = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_2"));
        EditText input2 = layout2.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
        input2.setHint(ResourceHelper.getResId("string", "mumu_sdk_login_captcha_hint"));
        layout2.setSmsCodeMode();
        MuMuCaptchaButton btn = layout2.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_sms_btn"));
        btn.setVisibility(View.VISIBLE);
        setEditTextPaddingWithCaptcha(input2);
        // pay_psw_change and weixin_bind pass through as the scene; any other aim, including "",
        // sends mobi_change.
        if (identifyAim.equals("pay_psw_change") || identifyAim.equals("weixin_bind")) {
            btn.setScene(identifyAim);
        } else {
            btn.setScene("mobi_change");
        }
    }

    // Get password and send request
    void submitPassword() {
        Editable edt = inputEdit.getText();
        // Null text becomes null, which TextUtils.isEmpty treats as empty, so the toast covers
        // both.
        final String pwd = edt != null ? edt.toString() : null;
        if (TextUtils.isEmpty(pwd)) {
            String errMsg = getString(ResourceHelper.getResId(
                    "string", "mumu_sdk_login_error_password_null"));
            ToastUtil.show(errMsg);
            return;
        }
        // Only onError hides the loading state; on success the screen moves on instead.
        submitButton.showLoading();

        // Sends the password and identifyAim; the returned ticket is handed on to the next screen.
        HttpApi.getInstance().fetchTokenInfo(pwd, identifyAim, new ApiResponseCallback<TicketResult>(mAc) {
            @Override
            public void onSuccess(TicketResult result) {
                gotoNextFragment(pwd, result.ticket);
            }

            @Override
            public void onError(int code, String err) {
                submitButton.hideLoading();
                ToastUtil.show(mAc, err);
            }
        });
    }

    void submitCaptcha() {
        Editable edt = inputEdit.getText();
        // Null text becomes "", so the emptiness check below also covers it.
        String code = edt != null ? edt.toString() : "";
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(ResourceHelper.getResId(
                    "string", "mumu_sdk_login_error_captcha_null"));
            return;
        }
        submitButton.showLoading();

        // Only the code is sent here, without identifyAim; the ticket from the result is passed on
        // the same way as in submitPassword.
        HttpApi.getInstance().fetchBannerList(code, new ApiResponseCallback<TicketResult>(getActivity()) {
            @Override
            public void onSuccess(TicketResult result) {
                // No password exists on this path, so old_psw reaches the next screen as null.
                gotoNextFragment(null, result.ticket);
            }

            @Override
            public void onError(int code, String err) {
                submitButton.hideLoading();
                ToastUtil.show(getActivity(), err);
            }
        });
    }

    /**
     * Reuses and changes this fragment's own argument Bundle, handing that same object to the next
     * fragment. Nothing happens when next_fragment is missing or empty, or when the class can't be
     * loaded or created (the exception is logged).
     */
    void gotoNextFragment(String psw, String ticket) {
        Bundle args = getArguments();
        String nextFragment = args != null ? args.getString("next_fragment") : null;
        if (!TextUtils.isEmpty(nextFragment)) {
            String tag = null;
            Class fragmentCls = null;
            try {
                fragmentCls = Class.forName(nextFragment);
            } catch (ClassNotFoundException e) {
                Logger2.logException(e);
            }
            Fragment f = null;
            if (fragmentCls != null) {
                try {
                    if (nextFragment.equals(PasswordChangeFragment.class.getName())) {
                        f = new PasswordChangeFragment();
                        args.putInt("theme", 2);
                        args.putString("ticket", ticket);
                        args.putString("old_psw", psw);
                        // The later put wins, so theme ends up as this fragment's theme field, not
                        // 2.
                        args.putInt("theme", this.theme);
                        f.setArguments(args);
                        tag = "ModifyPswFragment";
                    } else if (nextFragment.equals(OldPayPasswordFragment.class.getName())) {
                        f  = (Fragment) fragmentCls.newInstance();
                        tag = "IdentifyPayPswFragment";
                    } else {
                        // No tag is set on this path, so entry receives null.
                        f = (Fragment) fragmentCls.newInstance();
                    }
                } catch (java.lang.InstantiationException | IllegalAccessException
                        | ClassCastException e) {
                    Logger2.logException(e);
                }
            }
            if (f != null) {
                // Every screen other than PasswordChangeFragment gets the password under both
                // old_pswd and old_psw, plus the type and the ticket.
                if (!(f instanceof PasswordChangeFragment)) {
                    args.putString("old_pswd", psw);
                    args.putString("old_psw", psw);
                    args.putString("type", "type_update_psw_by_psw");
                    args.putString("ticket", ticket);
                    f.setArguments(args);
                }
                if (!(f instanceof PasswordChangeFragment)) {
                    if (f instanceof BindPhoneFragment) {
                        // BindPhoneFragment is pushed without clearing the identify screen first.
                        entry(f, true, "BindPhoneFragment");
                        return;
                    }
                    // Example: WechatQrcodeFragment from startWechatBind keeps the identify screen
                    // on the back stack, while other targets remove it first.
                    if (!(f instanceof OldPayPasswordFragment) && !(f instanceof WechatQrcodeFragment)) {
                        clear("IdentifyUserFragment"); // clear prev identify fragment
                    }
                }
                // PasswordChangeFragment also reaches here, carrying the ModifyPswFragment tag.
                entry(f, true, tag);
            }
        }
    }
}
