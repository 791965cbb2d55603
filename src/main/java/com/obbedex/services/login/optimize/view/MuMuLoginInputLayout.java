/*
 * A RelativeLayout that inflates a two-field sign-in form (account plus either a password or an
 * SMS code) and sends a submit to one of three flows chosen by loginType: 1 is SMS code login, 2
 * is password login, and 7 or 8 is phone binding. A host first picks the mode with setPswCodeType,
 * setSmsCodeType or setWechatBindPhoneCodeType. It then calls show with a LoginFragment, which
 * stores the page, syncs the privacy checkbox with the page's AgreementCallback, empties the code
 * field and marks the form active. Each submit checks for non-empty input and may wait on a
 * privacy prompt. It then ticks the checkbox, puts the button into its loading state and hands the
 * credentials to the LoginFragment. showError and setErrorMessage paint error backgrounds that the
 * next keystroke clears, and reset switches off keyboard submission until the next show.
 */
package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.external.hex.AgreementCallback;
import com.obbedex.services.external.hex.DisplayUtils;
import com.obbedex.services.external.hex.LoginFragment;
import com.obbedex.services.external.hex.Logger2;
import com.obbedex.services.external.hex.PrivacyTipDialog;
import com.obbedex.services.external.hex.ResourceHelper;
import com.obbedex.services.external.hex.SimpleTextWatcher;
import com.obbedex.services.external.hex.ToastUtil;
import com.obbedex.services.external.hex.DimenUtil;
import com.obbedex.services.view.MuMuEditTextLayout2;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.MuMuSdkLoginOptionTv;

/**
 * 账号输入布局
 */
public class MuMuLoginInputLayout extends RelativeLayout {

    /**
     * Wrapper around the account EditText. Every account edit refreshes it, and in modes 1 and 2
     * restoreState binds it to the page callback.
     */
    private MuMuEditTextLayout2 accountLayout = null;

    /**
     * Wrapper holding the code/password EditText and the captcha button. The set...Type methods
     * switch it between password and SMS modes.
     */
    private MuMuEditTextLayout2 codeLayout = null;

    // 错误提示布局
    private View errorTipLayout = null;

    // 错误提示文本
    private TextView errorTipView = null;

    // 忘记密码文本
    private TextView forgetPasswordView = null;

    // 登录按钮布局
    private MuMuLoadingButtonLayout2 loginButtonLayout = null;

    // 用户协议和隐私政策勾选框
    private ProtocolCheckBoxView2 protocolView = null;

    // 登录方式切换布局
    private View optionLayout = null;

    /**
     * First option entry. setOptions shows it when it gets a label id other than -1 or a listener.
     */
    private MuMuSdkLoginOptionTv optionView1 = null;

    /**
     * Divider between the two option entries. setOptions shows or hides it together with
     * optionView2.
     */
    private View optionSplitView = null;

    /**
     * Second option entry, shown only when setOptions receives a second listener.
     */
    private MuMuSdkLoginOptionTv optionView2 = null;

    /**
     * Checkbox looked up inside protocolView and null when that view is missing. In that case
     * isProtocolChecked reports false and ensureProtocolChecked does nothing.
     */
    private CheckBox protocolCheckBox = null;

    // 账号输入框
    private EditText accountEditText = null;

    // 密码/验证码输入框
    private EditText codeEditText = null;

    // 发送验证码按钮
    private MuMuCaptchaButton2 captchaButton = null;

    // 登录按钮
    private MuMuLoadingButton loginButton = null;

    // 登录方式
    private int loginType = 0;

    /**
     * Page that receives submissions, SMS requests and events. show or setLoginPageView sets it,
     * and most calls into it are guarded against null.
     */
    private LoginFragment loginPageView = null;

    // 忘记密码监听
    private ForgetPasswordListener forgetPasswordListener = null;

    /**
     * True from show until reset. While it is false, dispatchKeyEvent and handleImeAction take no
     * action.
     */
    private boolean active = false;

    /**
     * Number of showError calls since the last show. In password mode the second error onward
     * reveals the forgot-password link.
     */
    private int errorCount = 0;

    /**
     * Each constructor builds the child views at once through initLayout, so the fields are filled
     * before any public setter can run.
     */
    public MuMuLoginInputLayout(Context context) {
        super(context);
        this.initLayout ();
    }

    public MuMuLoginInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initLayout ();
    }

    public MuMuLoginInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initLayout ();
    }

    /**
     * Turns a string resource id into text. It returns null when Resources is unavailable or the
     * lookup throws, and that null is then passed on to ToastUtil.show.
     */
    private String getStringByResName (int resId) {
        try {
            Resources resources = this.getResources ();
            if (resources != null) {
                return resources.getString (resId);
            }
        } catch (Exception e) {
            Logger2.logException (e);
        }
        return null;
    }

    /**
     * Hides and empties the tip and restores the normal backgrounds only when the tip is visible,
     * so the per-keystroke calls do nothing once the error is gone. The forgot-password link is
     * not touched here.
     */
    private void clearError () {
        if (this.errorTipView == null) {
            return;
        }
        // 取消错误提示
        if (this.errorTipView.getVisibility () == View.VISIBLE) {
            DimenUtil.setViewVisibility (MuMuLoginInputLayout.this.errorTipView, View.GONE);
            this.errorTipView.setText (null);
            if (this.accountEditText != null) {
                this.accountEditText.setBackgroundResource (ResourceHelper.getResId ("drawable", "mumu_sdk_input_background"));
            }
            if (this.codeEditText != null) {
                this.codeEditText.setBackgroundResource (ResourceHelper.getResId ("drawable", "mumu_sdk_input_background"));
            }
        }
    }

    /**
     * With attachToRoot set to true, inflate returns this layout itself, so the lookups below
     * search this view's new children. Any lookup may yield null, and the steps after it test for
     * null before using the result.
     */
    private void initViews(Context context) {
        if (context == null) {
            return;
        }
        View view = LayoutInflater.from (context).inflate (ResourceHelper.getResId ("layout", "mumu_sdk_login_input_layout"), this, true);
        if (view == null) {
            return;
        }
        // 输入框布局
        this.accountLayout = (MuMuEditTextLayout2) view.findViewById (ResourceHelper.getResId ("id", "mumu_sdk_edittext_layout_1"));
        this.codeLayout = (MuMuEditTextLayout2) view.findViewById (ResourceHelper.getResId ("id", "mumu_sdk_edittext_layout_2"));
        // 错误提示布局
        this.errorTipLayout = view.findViewById (ResourceHelper.getResId ("id", "mumu_sdk_error_tip_layout"));
        this.errorTipView = (TextView) view.findViewById (ResourceHelper.getResId ("id", "mumu_sdk_error_tip"));
        // 忘记密码文本
        this.forgetPasswordView = (TextView) view.findViewById (ResourceHelper.getResId ("id", "mumu_sdk_forget_psw"));
        // 登录按钮布局
        this.loginButtonLayout = (MuMuLoadingButtonLayout2) view.findViewById (ResourceHelper.getResId ("id", "mumu_sdk_input_button_layout"));
        // 用户协议和隐私政策勾选框
        this.protocolView = (ProtocolCheckBoxView2) view.findViewById (ResourceHelper.getResId ("id", "mumu_sdk_login_protocol_view"));
        // 登录方式布局
        this.optionLayout = view.findViewById (ResourceHelper.getResId ("id", "mumu_sdk_login_option_layout"));
        this.optionView1 = (MuMuSdkLoginOptionTv) view.findViewById (ResourceHelper.getResId ("id", "mumu_sdk_login_option"));
        this.optionSplitView = view.findViewById (ResourceHelper.getResId ("id", "mumu_sdk_login_option_spilt"));
        this.optionView2 = (MuMuSdkLoginOptionTv) view.findViewById (ResourceHelper.getResId ("id", "mumu_sdk_login_option2"));
        if (this.protocolView != null) {
            // Both EditTexts share the id mumu_sdk_input_edittext, so each lookup must be scoped
            // to its own wrapper rather than done from the root.
            this.protocolCheckBox = (CheckBox) this.protocolView.findViewById (ResourceHelper.getResId ("id", "mumu_sdk_protocol_check_box"));
        }
        if (this.accountLayout != null) {
            this.accountEditText = (EditText) this.accountLayout.findViewById (ResourceHelper.getResId ("id", "mumu_sdk_input_edittext"));
        }
        if (this.codeLayout != null) {
            this.codeEditText = (EditText) this.codeLayout.findViewById (ResourceHelper.getResId ("id", "mumu_sdk_input_edittext"));
            this.captchaButton = (MuMuCaptchaButton2) this.codeLayout.findViewById (ResourceHelper.getResId ("id", "mumu_sdk_input_sms_btn"));
        }
        // 登录按钮
        if (this.loginButtonLayout != null) {
            this.loginButton = (MuMuLoadingButton) this.loginButtonLayout.findViewById (ResourceHelper.getResId ("id", "mumu_sdk_input_button"));
        }

        // Sizing runs after all the lookups because applyLayoutParams reads the fields filled
        // above.
        applyLayoutParams ();

        if (this.accountEditText != null) {
            // NO_EXTRACT_UI stops the soft keyboard from opening its full-screen editor in
            // landscape, and ACTION_NEXT labels the account key as Next.
            this.accountEditText.setImeOptions (EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT);
            this.accountEditText.addTextChangedListener (new SimpleTextWatcher () {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Every account edit refreshes the wrapper and then recomputes the button
                    // state, which also clears any visible error.
                    MuMuLoginInputLayout.this.accountLayout.refreshState();
                    MuMuLoginInputLayout.this.updateLoginButtonState ();
                }
            });
        }
        if (this.codeEditText != null) {
            // The code field's key is labelled Done. The listener that reacts to it is installed
            // in show, not here.
            this.codeEditText.setImeOptions (EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
            this.codeEditText.addTextChangedListener (new SimpleTextWatcher () {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The page is told whether the code field holds text before the wrapper
                    // refreshes and the button is re-evaluated.
                    MuMuLoginInputLayout.this.updateCodeState ();
                    MuMuLoginInputLayout.this.codeLayout.refreshState();
                    MuMuLoginInputLayout.this.updateLoginButtonState ();
                }
            });
        }
        DimenUtil.setOnClickAction (this.forgetPasswordView, new DimenUtil.Action2 () {
            @Override
            public void execute() {
                if (MuMuLoginInputLayout.this.forgetPasswordListener != null) {
                    // The listener receives the account text exactly as typed, which may be empty.
                    MuMuLoginInputLayout.this.forgetPasswordListener.onForgetPassword(accountEditText.getText().toString());
                }
            }
        });
        if(captchaButton != null){
            captchaButton.bindEditText(accountEditText);
        }
        if (this.loginButton != null) {
            // The button starts with the spacing label. Only setWechatBindPhoneCodeType replaces
            // it, with the bind label.
            this.loginButton.setText (ResourceHelper.getResId ("string", "mumu_sdk_login_button_space"));
            DimenUtil.setOnClickAction (this.loginButton, new DimenUtil.Action2 () {
                @Override
                public void execute() {
                    // 1: 短信验证码登录, 2: 密码登录, 7/8: 绑定手机号
                    switch (loginType) {
                        // Any other loginType, including the initial 0 left when no set...Type
                        // method was called, sends nothing.
                        case 1:
                            submitCaptchaLogin ();
                            break;
                        case 2:
                            submitPasswordLogin ();
                            break;
                        case 7:
                        case 8:
                            submitBindPhone ();
                            break;
                    }
                    // The keyboard is hidden after every click, whichever branch ran and even when
                    // a check stopped the submit.
                    DimenUtil.hideKeyboard (loginButton);
                }
            });
        }
    }

    /**
     * Bind flow for types 7 and 8. It reads "ticket" from the page arguments (null when absent or
     * when there are no arguments), and an empty phone or code shows a toast and stops. Unlike the
     * two login flows it shows no privacy prompt: the consent box is hidden in this mode and
     * bindPhoneWithTicket ticks it silently.
     */
    private void submitBindPhone() {
        if (this.loginPageView == null || this.accountEditText == null || this.codeEditText == null) {
            return;
        }
        Bundle arguments = this.loginPageView.getArguments ();
        String ticket = null;
        if (arguments != null) {
            ticket = arguments.getString ("ticket");
        }
        Editable accountEditable = this.accountEditText.getText ();
        String account = accountEditable != null ? accountEditable.toString () : null;
        Editable codeEditable = this.codeEditText.getText ();
        String code = codeEditable != null ? codeEditable.toString () : null;
        if (TextUtils.isEmpty (account)) {
            ToastUtil.show (getStringByResName (ResourceHelper.getResId ("string", "mumu_sdk_login_error_account_null")));
            return;
        }
        if (TextUtils.isEmpty (code)) {
            ToastUtil.show (getStringByResName (ResourceHelper.getResId ("string", "mumu_sdk_login_error_captcha_null")));
            return;
        }
        this.loginPageView.reportEvent ("绑定手机号");
        // From here on the button stays in its loading state until the page calls
        // setLoading(false) or showError.
        bindPhoneWithTicket(ticket, account, code);
    }

    /**
     * Consent is ticked before loading starts. If the page is null, the button still shows loading
     * with no request sent.
     */
    private void bindPhoneWithTicket(String ticket, String account, String captcha) {
        ensureProtocolChecked ();
        setLoading (true);

        if (this.loginPageView != null) {
            this.loginPageView.loginWithCredentials(ticket, account, captcha);
        }
    }

    /**
     * Password flow. An empty account is reported before an empty password, and either one stops
     * the submit. Otherwise the click is reported, and if consent is unticked the login waits for
     * the privacy dialog's confirm. The flag passed on is true only when consent came through the
     * dialog, and false when the box was already ticked.
     */
    private void submitPasswordLogin() {
        if (this.accountEditText == null || this.codeEditText == null) {
            return;
        }
        Editable accountEditable = this.accountEditText.getText ();
        // These are final so the dialog's confirm callback can capture them. They hold the text as
        // of the click, not any later edits.
        final String account = accountEditable != null ? accountEditable.toString () : null;
        Editable passwordEditable = this.codeEditText.getText ();
        final String password = passwordEditable != null ? passwordEditable.toString () : null;
        if (TextUtils.isEmpty (account)) {
            ToastUtil.show (this.getStringByResName (ResourceHelper.getResId ("string", "mumu_sdk_login_error_account_null")));
            return;
        }
        if (TextUtils.isEmpty (password)) {
            ToastUtil.show (this.getStringByResName (ResourceHelper.getResId ("string", "mumu_sdk_login_error_password_null")));
            return;
        }
        if (this.loginPageView != null) {
            this.loginPageView.reportEvent ("登录按钮");
        }
        if (!this.isProtocolChecked ()) {
            PrivacyTipDialog.createLoginTip (this.getContext (), this.getLoginPageCallback (), new PrivacyTipDialog.ConfirmListener () {
                @Override
                public void onConfirm() {
                    ensureProtocolChecked ();
                    loginByPassword (account, password, true);
                }
            });
        } else {
            loginByPassword (account, password, false);
        }
    }

    /**
     * Ticking the box here fires the checked listener, when setLoginPageView has installed it.
     * That writes consent back to the agreement callback and reports the tick event. The box is
     * ticked before loading starts.
     */
    private void loginByPassword(String account, String password, boolean protocolChecked) {
        this.ensureProtocolChecked ();
        this.setLoading (true);

        if (this.loginPageView != null) {
            this.loginPageView.onLoginStateChanged(account, password, protocolChecked);
        }
    }

    /**
     * Returns the page host, or null before any page is set. Callers such as the privacy dialog
     * and captcha setup receive this null as is.
     */
    private AgreementCallback getLoginPageCallback() {
        if (this.loginPageView != null) {
            return this.loginPageView.getLoginHost();
        }
        return null;
    }

    /**
     * Returns false when there is no checkbox, so such a layout always routes a login through the
     * privacy dialog.
     */
    private boolean isProtocolChecked() {
        if (this.protocolCheckBox == null) {
            return false;
        }
        return this.protocolCheckBox.isChecked ();
    }

    /**
     * SMS flow, checked in the same order as the password flow. An empty phone shows the account
     * toast and an empty code the captcha toast, and the result goes to loginBySms.
     */
    private void submitCaptchaLogin() {
        if (this.accountEditText == null || this.codeEditText == null) {
            return;
        }
        Editable accountEditable = this.accountEditText.getText ();
        final String account = accountEditable != null ? accountEditable.toString () : null;
        final Editable codeEditable = this.codeEditText.getText ();
        final String code = codeEditable != null ? codeEditable.toString () : null;
        if (TextUtils.isEmpty (account)) {
            ToastUtil.show (this.getStringByResName (ResourceHelper.getResId ("string", "mumu_sdk_login_error_account_null")));
            return;
        }
        if (TextUtils.isEmpty (code)) {
            ToastUtil.show (this.getStringByResName (ResourceHelper.getResId ("string", "mumu_sdk_login_error_captcha_null")));
            return;
        }
        if (this.loginPageView != null) {
            this.loginPageView.reportEvent ("登录按钮");
        }
        if (!this.isProtocolChecked ()) {
            PrivacyTipDialog.createLoginTip (this.getContext (), this.getLoginPageCallback (), new PrivacyTipDialog.ConfirmListener () {
                @Override
                public void onConfirm() {
                    MuMuLoginInputLayout.this.ensureProtocolChecked ();
                    MuMuLoginInputLayout.this.loginBySms (account, code, true);
                }
            });
        } else {
            loginBySms(account, code, false);
        }
    }

    /**
     * Same sequence as loginByPassword, but the credentials go to the page's onSmsResult with the
     * consent-source flag.
     */
    private void loginBySms(String account, String captcha, boolean protocolChecked) {
        ensureProtocolChecked ();
        setLoading (true);

        if (this.loginPageView != null) {
            this.loginPageView.onSmsResult(account, captcha, protocolChecked);
        }
    }

    /**
     * Runs after every edit in either field and from show. It clears any error, then enables the
     * button only when both fields are non-empty. For example, account "a" with an empty code
     * leaves it disabled. Whitespace counts as text, so a code of two spaces enables it.
     */
    private void updateLoginButtonState() {
        this.clearError ();
        if (this.loginButton == null || this.accountEditText == null || this.codeEditText == null) {
            return;
        }
        Editable accountEditable = this.accountEditText.getText ();
        Editable codeEditable = this.codeEditText.getText ();
        boolean enabled = !TextUtils.isEmpty (accountEditable) && !TextUtils.isEmpty (codeEditable);
        this.loginButton.setEnabled (enabled);
    }

    /**
     * Passes to the page whether the code field holds any text after each edit there, through
     * onLoadingChanged.
     */
    private void updateCodeState() {
        if (this.codeEditText == null) {
            return;
        }
        Editable editable = this.codeEditText.getText ();
        boolean success = !TextUtils.isEmpty (editable);
        if (this.loginPageView != null) {
            this.loginPageView.onLoadingChanged (success);
        }
    }

    /**
     * Only modes 1 and 2 re-bind the account wrapper to the current page callback and collapse its
     * dropdown, while modes 7, 8 and 0 leave it as it is. show calls this after setLoginPageView,
     * so the callback comes from the newly set page.
     */
    private void restoreState() {
        if (this.accountLayout == null) {
            return;
        }
        if (this.loginType == 1 || this.loginType == 2) {
            AgreementCallback pageCallback = this.getLoginPageCallback ();
            this.accountLayout.bindCallback (pageCallback, this.loginType);

            this.accountLayout.setDropdownExpanded (false);
        }
    }

    /**
     * Only ever ticks and never unticks. A box that is already ticked is left alone, so no change
     * event fires.
     */
    private void ensureProtocolChecked() {
        if (this.protocolCheckBox == null) {
            return;
        }
        if (this.protocolCheckBox.isChecked ()) {
            return;
        }
        this.protocolCheckBox.setChecked (true);
    }

    /**
     * The label arguments are string resource ids, where -1 keeps the current text. Entry 1 shows
     * when it has a label or listener, while entry 2 and the divider show only when listener2 is
     * non-null, whatever text2 is. The first setArrow argument is true for entry 1 only when entry
     * 2 is hidden, and always false for entry 2.
     */
    public void setOptions(int text1, int text2, MuMuSdkLoginOptionTv.OptionClickListener listener1, final MuMuSdkLoginOptionTv.OptionClickListener listener2) {
        boolean show1, show2;
        show1 = text1 != -1 || listener1 != null;
        show2 = listener2 != null;

        DimenUtil.setViewVisibility (this.optionView1, show1 ? View.VISIBLE : View.GONE);
        if (this.optionView1 != null) {
            if (text1 != -1) {
                this.optionView1.setText (text1);
            }
            this.optionView1.setArrow (!show2, listener1);
        }
        DimenUtil.setViewVisibility (this.optionSplitView, show2 ? View.VISIBLE : View.GONE);
        DimenUtil.setViewVisibility (this.optionView2, show2 ? View.VISIBLE : View.GONE);
        if (this.optionView2 != null) {
            if (text2 != -1) {
                this.optionView2.setText (text2);
            }
            this.optionView2.setArrow (false, listener2);
        }
    }

    /**
     * Starts a session. The page is bound before anything that reads its callback, and the code
     * field is emptied before the button state is recomputed. The error count restarts here, so
     * the forgot-password threshold counts errors per session.
     */
    public void show(LoginFragment loginPageView) {
        this.active = true;
        this.errorCount = 0;
        this.setLoginPageView (loginPageView);

        if (this.accountEditText != null) {
            // Posting defers the focus request to a later pass of the UI message queue instead of
            // running it inside this call.
            this.accountEditText.post (new Runnable () {
                @Override
                public void run() {
                    MuMuLoginInputLayout.this.accountEditText.requestFocus ();
                }
            });
        }
        if (this.codeEditText != null) {
            // Emptying the code field fires its watcher, which informs the page and disables the
            // button.
            this.codeEditText.setText (null);

            // Installed here and removed in reset. handleImeAction also checks active, so Done
            // submits only between show and reset.
            this.codeEditText.setOnEditorActionListener (new TextView.OnEditorActionListener () {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    return handleImeAction (actionId, event);
                }
            });
        }

        // Clears any loading state left from a previous session's submit.
        this.setLoading (false);
        if (this.accountLayout != null) {
            this.accountLayout.refreshState();
        }
        if (this.codeLayout != null) {
            this.codeLayout.setPasswordVisible(false);
            this.codeLayout.refreshState();
        }
        if (this.captchaButton != null) {
            this.captchaButton.resetCaptcha();
        }

        this.updateLoginButtonState ();
        this.setErrorMessage (true, null);
        // Runs last so the account wrapper binds to the callback of the page stored above.
        this.restoreState ();
    }

    /**
     * Message limit is 22 characters, or 17 in password mode. A longer message goes to a dialog
     * and the inline tip stays visible but empty. For example, a 20-character message appears
     * inline in SMS mode but in a dialog in password mode. A null message shows the tip with no
     * text.
     */
    public void showError(String errorMsg) {
        this.errorCount++;
        this.setLoading (false);
        int maxLength = 22;
        if (this.loginType == 2) {
            maxLength = 17;
        }
        if (this.errorTipView != null) {
            if (errorMsg != null && errorMsg.length() > maxLength) {
                this.errorTipView.setText (null);
                PrivacyTipDialog.create(this.getContext(), 344, errorMsg, new PrivacyTipDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {

                    }
                }, null, null, null, null, -1, -1);
            } else {
                this.errorTipView.setText (errorMsg);
            }
        }
        // The tip is made visible in every case, including the dialog case where its text was just
        // cleared.
        DimenUtil.setViewVisibility (this.errorTipView, View.VISIBLE);
        if (this.codeEditText != null) {
            this.codeEditText.setBackgroundResource (ResourceHelper.getResId ("drawable", "mumu_sdk_input_bg_error"));
        }
        // Password mode also marks the account field. From the second error on it shows the
        // forgot-password link, which nothing in this class hides again.
        if (this.loginType == 2) {
            if (this.accountEditText != null) {
                this.accountEditText.setBackgroundResource(ResourceHelper.getResId("drawable", "mumu_sdk_input_bg_error"));
            }
            if (this.errorCount > 1) {
                DimenUtil.setViewVisibility (this.forgetPasswordView, View.VISIBLE);
            }
        }
    }

    /**
     * A clear request, or an empty message, only calls clearError, and in the clear case the
     * captcha button is left alone. Any non-clear call resets the captcha button, even with an
     * empty message. A real message is shown inline with no length limit and marks only the code
     * field. errorCount and the loading state are not changed.
     */
    public void setErrorMessage(boolean clear, String errorMsg) {
        if (!clear && this.captchaButton != null) {
            this.captchaButton.resetCaptcha();
        }
        boolean error = !clear && !TextUtils.isEmpty(errorMsg);
        if (error) {
            // 显示错误消息
            DimenUtil.setViewVisibility(this.errorTipView, View.VISIBLE);
            if (this.errorTipView != null) {
                this.errorTipView.setText(errorMsg);
            }
            if (this.codeEditText != null) {
                this.codeEditText.setBackgroundResource(ResourceHelper.getResId("drawable", "mumu_sdk_input_bg_error"));
            }
        } else {
            this.clearError();
        }
    }

    /**
     * The SMS request type is "login" in modes 1, 7 and 8 and the empty string in any other mode,
     * such as 2. The request is sent only when both the account field and the page exist. The code
     * field's focus is posted regardless, and consent is ticked last, which fires the checked
     * listener if the box was unticked.
     */
    public void sendAccountAndFocus() {
        String type = "";
        if (this.loginType == 1 || this.loginType == 7 || this.loginType == 8) {
            type = "login";
        }
        if (this.accountEditText != null && this.loginPageView != null) {
            Editable editable = this.accountEditText.getText ();
            String account = editable != null ? editable.toString () : null;
            this.loginPageView.sendSmsCode(account, type);
        }
        if (this.codeEditText != null) {
            this.codeEditText.post (new Runnable () {
                @Override
                public void run() {
                    try {
                        MuMuLoginInputLayout.this.codeEditText.requestFocus ();
                    } catch (Exception e) {
                        Logger2.logException (e);
                    }
                }
            });
        }
        this.ensureProtocolChecked ();
    }

    /**
     * A null or empty account leaves the field untouched. Otherwise the text is replaced and the
     * cursor placed at its end, and the replacement fires the account watcher, which clears any
     * error.
     */
    public void setAccount(String account) {
        if (this.accountEditText == null) {
            return;
        }
        if (!TextUtils.isEmpty (account)) {
            try {
                this.accountEditText.setText (account);
                this.accountEditText.setSelection (account.length ());
            } catch (Exception e) {
                Logger2.logException (e);
            }
        }
    }

    /**
     * A parent's dispatchKeyEvent runs before the focused child sees the event, so these actions
     * come first and the event is then always passed on to super. Only Enter, numpad Enter and Tab
     * are examined, and only when all three views exist.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event == null) {
            return super.dispatchKeyEvent (null);
        }
        if (this.accountEditText == null || this.codeEditText == null || this.loginButton == null) {
            return super.dispatchKeyEvent (event);
        }

        int keyCode = event.getKeyCode ();
        boolean isActionKey = keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER || keyCode == KeyEvent.KEYCODE_TAB;
        if (!isActionKey) {
            return super.dispatchKeyEvent (event);
        }
        int action = event.getAction ();

        if (action == KeyEvent.ACTION_DOWN) {
            // On key down, Enter or Tab in the focused account field triggers a code send when the
            // captcha button is visible and enabled.
            if (this.active && this.accountEditText.isFocused () && !this.codeEditText.isFocused () && this.captchaButton != null && this.captchaButton.getVisibility () == View.VISIBLE && this.captchaButton.isEnabled ()) {
                this.captchaButton.onCaptchaClicked ();
            }
        }

        if (action == KeyEvent.ACTION_UP) {
            // 输入框均未获得焦点时，回车发起登录
            if (this.active && !this.accountEditText.isFocused () && !this.codeEditText.isFocused () && this.loginButton.isEnabled ()) {
                try {
                    if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) && !this.loginButton.isLoading () && this.loginButton.isEnabled ()) {
                        this.loginButton.performClick ();
                    }
                } catch (Exception e) {
                    Logger2.logException (e);
                }
            }
        }
        return super.dispatchKeyEvent (event);
    }

    /**
     * Returns true only when it clicked the login button. That happens for IME Done, or for a
     * hardware Enter event arriving with some other action id. For example, ACTION_NEXT with a
     * null event returns false. It also returns false when the form is inactive, the button is
     * loading or an exception is caught, and false lets the field apply its default handling.
     */
    private boolean handleImeAction(int actionId, KeyEvent event) {
        if (this.loginButton == null) {
            return false;
        }
        if (!this.active) {
            return false;
        }
        try {
            boolean done = actionId == EditorInfo.IME_ACTION_DONE;
            if (!done && event != null) {
                int keyCode = event.getKeyCode ();
                done = keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER;
            }
            if (done && !this.loginButton.isLoading ()) {
                this.loginButton.performClick ();
                return true;
            }
        } catch (Exception e) {
            Logger2.logException (e);
        }
        return false;
    }

    /**
     * Only turns off keyboard and IME submission. Field text, loading state and errors stay until
     * the next show.
     */
    public void reset() {
        this.active = false;
        if (this.codeEditText != null) {
            this.codeEditText.setOnEditorActionListener (null);
        }
    }

    /**
     * Exceptions from the button are logged and swallowed, so they do not propagate to callers
     * such as show and showError.
     */
    public void setLoading(boolean status) {
        if (this.loginButton == null) {
            return;
        }
        try {
            if (status) {
                this.loginButton.showLoading ();
            } else {
                this.loginButton.hideLoading ();
            }
        } catch (Exception e) {
            Logger2.logException (e);
        }
    }

    /**
     * Copies the host's agreement state into the box, then installs a listener that writes each
     * toggle back and reports ticking to this page. The initial setChecked runs before this call's
     * listener is installed. On a repeat call, any earlier listener is still in place at that
     * moment.
     */
    public void setLoginPageView(LoginFragment page) {
        this.loginPageView = page;
        if (this.protocolCheckBox != null) {
            AgreementCallback agreementCallback = this.getLoginPageCallback ();
            if (agreementCallback != null) {
                boolean checked = agreementCallback.isAgreementChecked();
                this.protocolCheckBox.setChecked (checked);
            }
            this.protocolCheckBox.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener () {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AgreementCallback agreementCallback = MuMuLoginInputLayout.this.getLoginPageCallback ();
                    if (agreementCallback != null) {
                        agreementCallback.setAgreementChecked(isChecked);
                    }
                    if (isChecked) {
                        page.reportEvent("勾选隐私协议");
                    }
                }
            });
        }
    }

    /**
     * Switches to password mode (type 2) and stores the forgot-password listener. Emptying both
     * fields fires their watchers. The captcha button and the option entries are not touched.
     */
    public void setPswCodeType(ForgetPasswordListener listener) {
        this.loginType = 2;
        if (this.accountLayout != null) {
            this.accountLayout.setAccountMode();
            this.accountLayout.setLoginPageType(this.loginType);
        }
        if (this.codeLayout != null) {
            this.codeLayout.setPasswordMode();
        }
        if (this.accountEditText != null) {
            this.accountEditText.setHint(ResourceHelper.getResId("string", "mumu_sdk_input_mobile_or_id"));

            this.accountEditText.setText(null);
        }
        if (this.codeEditText != null) {
            this.codeEditText.setHint(ResourceHelper.getResId("string", "mumu_sdk_login_password_hint"));

            this.codeEditText.setText(null);
        }
        this.forgetPasswordListener = listener;
    }

    /**
     * Switches to SMS mode (type 1). The captcha button receives this layout, the current page
     * callback and the finish callback. That callback is null if no page has been set yet, so
     * calling this before show passes null.
     */
    public void setSmsCodeType(CaptchaCountdown.FinishCallback task) {
        this.loginType = 1;

        if (this.accountLayout != null) {
            this.accountLayout.setPhoneMode();
            this.accountLayout.setLoginPageType(this.loginType);
        }
        if (this.codeLayout != null) {
            this.codeLayout.setSmsMode();
        }
        if (this.accountEditText != null) {
            this.accountEditText.setHint(ResourceHelper.getResId("string", "mumu_user_center_input_phone"));

            this.accountEditText.setText(null);
        }
        if (this.codeEditText != null) {
            this.codeEditText.setHint(ResourceHelper.getResId("string", "mumu_sdk_login_captcha_hint"));
            this.codeEditText.setText(null);
        }
        if (this.captchaButton != null) {
            AgreementCallback callback = this.getLoginPageCallback ();
            this.captchaButton.setupCaptcha(this, callback, task);
        }
    }

    /**
     * Switches to bind mode with the caller's type, which only submits when it is 7 or 8. The
     * consent box becomes INVISIBLE, so it keeps its space, and the captcha button gets no finish
     * callback. The button is relabelled to bind, and optionView1 loses its compound drawables.
     */
    public void setWechatBindPhoneCodeType(int loginType) {
        this.loginType = loginType;

        if (this.accountLayout != null) {
            this.accountLayout.setPhoneMode();
            this.accountLayout.setLoginPageType(loginType);
        }
        if (this.codeLayout != null) {
            this.codeLayout.setSmsMode();
        }
        if (this.accountEditText != null) {
            this.accountEditText.setHint(ResourceHelper.getResId("string", "mumu_user_center_input_phone"));

            this.accountEditText.setText(null);
        }
        if (this.codeEditText != null) {
            this.codeEditText.setHint(ResourceHelper.getResId("string", "mumu_sdk_login_captcha_hint"));
            this.codeEditText.setText(null);
        }
        DimenUtil.setViewVisibility (this.protocolView, View.INVISIBLE);
        AgreementCallback callback = this.getLoginPageCallback ();
        if (this.captchaButton != null) {
            this.captchaButton.setupCaptcha(this, callback, null);
        }
        if (this.loginButton != null) {
            this.loginButton.setText(ResourceHelper.getResId("string", "mumu_sdk_user_center_bind"));
        }
        if (this.optionView1 != null) {
            this.optionView1.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Fixed dp sizes are converted to pixels at runtime. The rows are 340dp wide, the inputs and
     * button 36dp tall and the consent row 34dp tall. Top margins are 46, 20, 37, 11 and 16dp.
     * Each margin is applied only when the view's params are MarginLayoutParams, and is otherwise
     * skipped silently.
     */
    private void applyLayoutParams() {
        int dp4 = DisplayUtils.dpToPx(4);
        int dp11 = DisplayUtils.dpToPx(11);
        int dp16 = DisplayUtils.dpToPx(16);
        int dp20 = DisplayUtils.dpToPx(20);
        int dp24 = DisplayUtils.dpToPx(24);
        int dp30 = DisplayUtils.dpToPx(30);
        int dp32 = DisplayUtils.dpToPx(32);
        int dp34 = DisplayUtils.dpToPx(34);
        int dp36 = DisplayUtils.dpToPx(36);
        int dp37 = DisplayUtils.dpToPx(37);
        int dp46 = DisplayUtils.dpToPx(46);
        int dp340 = DisplayUtils.dpToPx(340);

        if (this.accountLayout != null) {
            ViewGroup.LayoutParams params = DimenUtil.setViewSize(this.accountLayout, dp340, dp36);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).topMargin = dp46;
                this.accountLayout.setLayoutParams(params);
            }
        }
        if (this.codeLayout != null) {
            ViewGroup.LayoutParams params = DimenUtil.setViewSize(this.codeLayout, dp340, dp36);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).topMargin = dp20;
                this.codeLayout.setLayoutParams(params);
            }
        }
        if (this.errorTipLayout != null) {
            ViewGroup.LayoutParams params = this.errorTipLayout.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                params.width = dp340;
                this.errorTipLayout.setLayoutParams(params);
            }
        }
        if (this.errorTipView != null) {
            this.errorTipView.setMinHeight(dp30);
            this.errorTipView.setPadding(0, dp4, 0, dp4);
            DisplayUtils.setTextSize(this.errorTipView, 14);
        }
        if (this.forgetPasswordView != null) {
            this.forgetPasswordView.setMinHeight(dp32);
            this.forgetPasswordView.setPadding(0, dp4, 0, dp4);
            DisplayUtils.setTextSize(this.forgetPasswordView, 16);
        }
        if (this.protocolView != null) {
            ViewGroup.LayoutParams params = DimenUtil.setViewSize(this.protocolView, dp340, dp34);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).topMargin = dp37;
                this.protocolView.setLayoutParams(params);
            }
        }
        if (this.loginButtonLayout != null) {
            ViewGroup.LayoutParams params = DimenUtil.setViewSize(this.loginButtonLayout, dp340, dp36);
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).topMargin = dp11;
                this.loginButtonLayout.setLayoutParams(params);
            }
        }
        if (this.optionLayout != null) {
            ViewGroup.LayoutParams params = this.optionLayout.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).topMargin = dp16;
                this.optionLayout.setLayoutParams(params);
            }
        }
        if (this.optionView1 != null) {
            this.optionView1.setMinHeight(dp24);
            DisplayUtils.setTextSize(this.optionView1, 16);
        }
        if (this.optionSplitView != null) {
            ViewGroup.LayoutParams params = this.optionSplitView.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).setMarginStart(dp16);
                this.optionSplitView.setLayoutParams(params);
            }
        }
        if (this.optionView2 != null) {
            ViewGroup.LayoutParams params = this.optionView2.getLayoutParams();
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) params).setMarginStart(dp16);
                this.optionView2.setLayoutParams(params);
            }
        }
    }

    /**
     * Exceptions while building the views are logged and swallowed, so construction finishes with
     * some fields possibly null instead of failing.
     */
    private void initLayout() {
        try {
            this.initViews (this.getContext ());
        } catch (Exception e) {
            Logger2.logException (e);
        }
    }

    /**
     * Receives the account field text when the forgot-password link is tapped, possibly empty.
     */
    public interface ForgetPasswordListener {
        void onForgetPassword(String str);
    }
}
