/*
 * Shows a password sign-up page inside the login flow and lets the user create an account from a
 * password alone. The root view is built once and then reused each time the fragment's view is
 * recreated, and onViewCreated resets its state each time. Typing re-checks the length rule, which
 * enables the submit button and clears any error. Submitting requires agreement to the protocol,
 * either already ticked or confirmed through a dialog. After that, the password is sent through
 * HttpApi.signUp. On success the ticket and user id go to a BindPhoneFragment2 pushed onto the
 * host, and on failure the server message appears under the input. Back and the title bar's back
 * action return to the SMS login page.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.login.optimize.view.MuMuLoadingButtonLayout2;
import com.obbedex.services.login.optimize.view.ProtocolCheckBoxView2;
import com.obbedex.services.util.ApiResponseCallback;
import com.obbedex.services.view.MuMuEditTextLayout2;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView2;

/**
 * 密码注册页面
 */
public class PasswordRegisterFragment extends LoginFragment implements FragmentBackHandler {
    /**
     * Inclusive bounds on password length that decide whether the submit button is enabled; see
     * updateSubmitEnabled.
     */
    private static final int PSW_MIN_LENGTH = 6;
    private static final int PSW_MAX_LENGTH = 32;

    /**
     * Kept across view recreation so onCreateView can hand back the same hierarchy instead of
     * inflating again.
     */
    private View rootView = null;
    private TextView registerTipView = null;
    private MuMuEditTextLayout2 inputLayout = null; // 包含 EditText
    private TextView errorTipView = null;
    private ProtocolCheckBoxView2 protocolView = null;
    private MuMuLoadingButtonLayout2 inputButtonLayout = null; // 包含按钮
    private EditText inputEditText = null;
    private MuMuLoadingButton submitButton = null;
    private CheckBox protocolCheckBox = null;

    @Override
    public int getPageType() {
        // The value is sent as KEY_FROM, and in the success path also as KEY_LOGIN_FROM, so the
        // next page knows which page it came from.
        return 5;
    }

    @Override
    public boolean onBackPressed() {
        // Returning true marks the back press as handled after navigating to the SMS login page.
        openLoginPage();

        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused root may still be attached to the old container. endViewTransition cancels any
        // pending transition that holds it, and removeView detaches it, so the container can add
        // it again without an already-has-parent error.
        if (rootView != null) {
            ViewParent p = rootView.getParent();
            if (p instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) p;
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        } else {
            try {
                // If inflation throws, rootView stays null, the fragment shows no view, and the
                // next onCreateView tries again.
                rootView = createContentView(inflater, container);
            } catch (Exception e) {
                Logger2.printException(e);
            }
        }

        return rootView;
    }

    private View createContentView(LayoutInflater inflater, ViewGroup container) {
        // A null container returns no view, and rootView stays null.
        if (inflater == null || container == null) {
            return null;
        }

        final View contentView = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_psw_register"), container, false);
        if (contentView == null) {
            return null;
        }
        TitleBarView2 titleBarView = (TitleBarView2) contentView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view"));
        registerTipView = (TextView) contentView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_register_tip"));
        inputLayout = (MuMuEditTextLayout2) contentView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_2"));
        errorTipView = (TextView) contentView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_error_tip"));
        protocolView = (ProtocolCheckBoxView2) contentView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_login_protocol_view"));
        inputButtonLayout = (MuMuLoadingButtonLayout2) contentView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button_layout"));

        if (inputLayout != null) {
            inputEditText = (EditText) inputLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
        }

        if (inputButtonLayout != null) {
            submitButton = (MuMuLoadingButton) inputButtonLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button"));
        }

        if (protocolView != null) {
            protocolCheckBox = (CheckBox) protocolView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_protocol_check_box"));
        }

        // Runs after every child reference is looked up, because it resizes those fields directly.
        adjustLayoutMargins();

        // 设置点击其他地方可以关闭键盘
        DimenUtil.setOnClickAction(contentView, new DimenUtil.Action2() {
            @Override
            public void execute() {
                View focusView = contentView.findFocus();
                if (focusView instanceof TextView) {
                    DimenUtil.hideKeyboard((TextView) focusView);
                }
            }
        });

        // The close action reports an event only when a login host exists to receive onCloseClick.
        if (titleBarView != null) {
            titleBarView.setTitleResources(ResourceHelper.getResId("string", "mumu_sdk_psw_register"), ResourceHelper.getResId("drawable", "mumu_sdk_icon_psw_register"), -1, -1);
            titleBarView.setCloseAction(new DimenUtil.Action2() {
                @Override
                public void execute() {
                    final AgreementCallback host = getLoginHost();
                    if (host != null) {
                        host.onCloseClick(mAc);
                        reportEvent("\u5173\u95ed\u6309\u94ae");
                    }
                }
            });

            // The close button is hidden when the client feature flag disables closing login,
            // leaving only the back action.
            if (ClientFeatureFlags.isLoginCloseDisabled()) {
                titleBarView.hideCloseButton();
            }

            titleBarView.setBackAction(new DimenUtil.Action2() {
                @Override
                public void execute() {
                    openLoginPage();
                }
            });
        }

        if (inputEditText != null) {
            inputEditText.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            inputEditText.setHint(ResourceHelper.getResId("string", "mumu_sdk_psw_register_input_hint"));

            // Every keystroke refreshes the input layout, hides the error and re-checks the length
            // rule, so an error from the server disappears as soon as the user edits the password.
            inputEditText.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (inputLayout != null) {
                        inputLayout.refreshState();
                    }

                    showError(null);
                    updateSubmitEnabled();
                }
            });
        }

        // The same button is reached by the keyboard's done action through handleImeAction.
        if (submitButton != null) {
            submitButton.setText(ResourceHelper.getResId("string", "mumu_sdk_sign_up_to_generate_id"));
            DimenUtil.setOnClickAction(submitButton, new DimenUtil.Action2() {
                @Override
                public void execute() {
                    onSubmitClick();
                    reportEvent("\u6ce8\u518c\u5e76\u751f\u6210ID");
                }
            });
        }

        // Sets the initial enabled state, which is disabled for an empty field because 0 is below
        // the minimum.
        updateSubmitEnabled();

        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (inputLayout != null) {
            // Runs on every view creation, since the reused root keeps the state of its previous
            // showing.
            inputLayout.setPasswordMode();
        }
        if (inputEditText != null) {
            // Posted so focus is requested once the view is attached and laid out, not during
            // creation.
            inputEditText.post(new Runnable() {
                @Override
                public void run() {
                    inputEditText.requestFocus();
                }
            });

            // Clears any password left from a previous showing of the reused view. This also fires
            // the text watcher, which hides the error and disables submit.
            inputEditText.setText(null);

            inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    return handleImeAction(actionId, event);
                }
            });
        }

        // Resets a spinner that may still show if the view was torn down during a request.
        setLoading(false);
        if (inputLayout != null) {
            inputLayout.setPasswordVisible(false);
            inputLayout.refreshState();
        }

        if (protocolCheckBox != null) {
            AgreementCallback host = getLoginHost();
            if (host != null) {
                // The host's agreement state is applied before the listener is attached, so this
                // initial sync neither writes back to the host nor reports an event.
                protocolCheckBox.setChecked(host.isProtocolChecked());
            }
            protocolCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // 改变勾选状态时同步到宿主页面
                    AgreementCallback host = getLoginHost();
                    if (host != null) {
                        host.setProtocolChecked(isChecked);
                    }

                    if (isChecked) {
                        reportEvent("\u52fe\u9009\u9690\u79c1\u534f\u8bae");
                    }
                }
            });
        }

        updateSubmitEnabled();

        //上报打开事件
        reportPageView();
    }

    /**
     * Returns true only when the action was consumed by clicking submit. Clicks are skipped while
     * a request is loading, so repeated enters cannot send a second sign-up.
     */
    private boolean handleImeAction(int actionId, KeyEvent event) {
        if (submitButton == null) {
            return false;
        }

        try {
            // IME actions often arrive with a null event, so the key code falls back to
            // KEYCODE_UNKNOWN and only actionId can match.
            final int keyCode = event != null ? event.getKeyCode() : KeyEvent.KEYCODE_UNKNOWN;
            if (actionId == EditorInfo.IME_ACTION_DONE
                    || keyCode == KeyEvent.KEYCODE_ENTER
                    || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                if (!submitButton.isLoading()) {
                    submitButton.performClick();
                    return true;
                }
            }
        } catch (Exception e) {
            Logger2.printException(e);
        }

        return false;
    }

    private void registerAccount(String password, boolean isFirstClick) {
        // The cached activity is preferred and getActivity is the fallback. With neither, no
        // request is sent and the button never enters loading.
        Activity ac = this.mAc;
        if (ac == null) {
            ac = getActivity();
        }
        if (ac == null) {
            return;
        }

        setLoading(true);

        // Success and error both go through handleLoginResult, which always stops the spinner
        // first.
        HttpApi.getInstance().signUp(password, new ApiResponseCallback<LoginResponse>(ac) {
            @Override
            public void onSuccess(LoginResponse response) {
                handleLoginResult(response, -1, null, isFirstClick);
            }

            @Override
            public void onError(int errorCode, String message) {
                handleLoginResult(null, errorCode, message, isFirstClick);
            }
        });
    }

    /**
     * A non-null response means success; errorCode is carried in but only errorMsg is used for
     * display.
     */
    private void handleLoginResult(LoginResponse response, int errorCode, String errorMsg, boolean isFirstClick) {
        setLoading(false);

        int pageType = getPageType();
        if (response != null) {
            // Caches the URLs from the response before moving on, then passes the session ticket
            // and uid to the phone-binding page through its arguments.
            SdkPrefs.cacheEntryAndOtherUrls(response);

            String sessionId = response.ticket;

            Bundle args = new Bundle();
            args.putInt(KEY_FROM, pageType);
            args.putInt(KEY_LOGIN_FROM, pageType);

            args.putString("ticket", sessionId);
            args.putInt("user_id", response.uid);

            Fragment actionFragment = new BindPhoneFragment2();
            actionFragment.setArguments(args);

            BaseActivityApi baseActivityApi = getBaseActivityApi();
            if (baseActivityApi != null) {
                baseActivityApi.pushFragment(actionFragment, mAc);
            }

            EventReporter.setUserObfId(response.userObfId);
        } else {
            // An empty or null message hides the error rather than showing a blank one, as
            // showError treats both as "no error".
            showError(errorMsg);
        }
    }

    /**
     * Exceptions from the button's loading animation are logged and swallowed, so a failure there
     * cannot interrupt the request flow.
     */
    private void setLoading(boolean loading) {
        final MuMuLoadingButton lb = submitButton;
        if (lb == null) {
            return;
        }

        try {
            if (loading) {
                lb.showLoading();
            } else {
                lb.hideLoading();
            }
        } catch (Exception e) {
            Logger2.printException(e);
        }
    }

    /**
     * 显示错误提示
     *
     * @param errorMsg 错误提示内容
     */
    private void showError(String errorMsg) {
        // Does nothing until both the tip and the input exist, because the input's background is
        // switched along with the tip.
        if (errorTipView != null && inputEditText != null) {
            CharSequence errorMsgOld = errorTipView.getText();
            boolean errorExists = (errorMsgOld != null ? errorMsgOld.length() : 0) > 0;
            boolean errorToShow = !TextUtils.isEmpty(errorMsg);

            // The view changes only when the error goes from hidden to shown or back. If a message
            // is already shown, another non-empty message does not replace its text.
            if (errorExists != errorToShow) {
                DimenUtil.setViewVisibility(errorTipView, errorToShow ? View.VISIBLE : View.GONE);
                errorTipView.setText(errorMsg);

                inputEditText.setBackgroundResource(ResourceHelper.getResId("drawable", errorToShow ? "mumu_sdk_input_bg_error" : "mumu_sdk_input_background"));
            }
        }
    }

    /**
     * 返回登录页面
     */
    private void openLoginPage() {
        // Goes back with pushFragmentReverse rather than pushFragment, and passes only KEY_FROM.
        Bundle args = new Bundle();

        int pageType = getPageType();
        args.putInt(KEY_FROM, pageType);

        Fragment actionFragment = new SmsLoginFragment();
        actionFragment.setArguments(args);

        BaseActivityApi baseActivityApi = getBaseActivityApi();
        if (baseActivityApi != null) {
            baseActivityApi.pushFragmentReverse(actionFragment, mAc);
        }
    }

    /**
     * Unlike showError(null), this checks the tip's visibility instead of its text, and resets the
     * input background only when the tip was visible.
     */
    private void clearError() {
        if (errorTipView == null) {
            return;
        }

        if (errorTipView.getVisibility() == View.VISIBLE) {
            DimenUtil.setViewVisibility(errorTipView, View.GONE);
            errorTipView.setText(null);

            inputEditText.setBackgroundResource(ResourceHelper.getResId("drawable", "mumu_sdk_input_background"));
        }
    }

    /**
     * 动态设置布局大小与边距
     */
    private void adjustLayoutMargins() {
        // Every size here is given in dp and converted to pixels, so the layout scales with screen
        // density. The input, protocol row and button share the 340 dp width.
        final int errorTipMarginTop = DisplayUtils.dpToPx(4);
        final int inputBtnMarginTop = DisplayUtils.dpToPx(16);
        final int inputLayoutMarginTop = DisplayUtils.dpToPx(20);
        final int errorTipHeight = DisplayUtils.dpToPx(22);
        final int registerTipLayoutHeight = DisplayUtils.dpToPx(24);
        final int inputProtocolLayoutHeight = DisplayUtils.dpToPx(34);
        final int inputLayoutHeight = DisplayUtils.dpToPx(36);

        final int registerTipMarginTop = DisplayUtils.dpToPx(44);
        final int protocolLayoutMarginTop = DisplayUtils.dpToPx(54);

        final int inputViewWidth = DisplayUtils.dpToPx(340);

        // Margin changes on existing params take effect only when the params are set back with
        // setLayoutParams, which each branch does.
        if (registerTipView != null) {
            ViewGroup.LayoutParams lp = registerTipView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).topMargin = registerTipMarginTop;
                registerTipView.setLayoutParams(lp);
            }
            registerTipView.setMinHeight(registerTipLayoutHeight);

            DisplayUtils.setTextSizeDp(registerTipView, 16);
        }
        if (inputLayout != null) {
            // The width and height are applied first, and the top margin then goes on the params
            // returned by that call.
            ViewGroup.LayoutParams lp = DimenUtil.setViewSize(inputLayout, inputViewWidth, inputLayoutHeight);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).topMargin = inputLayoutMarginTop;
                inputLayout.setLayoutParams(lp);
            }
        }
        if (errorTipView != null) {
            ViewGroup.LayoutParams lp = errorTipView.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).topMargin = errorTipMarginTop;
                errorTipView.setLayoutParams(lp);
            }
            errorTipView.setMinHeight(errorTipHeight);

            DisplayUtils.setTextSizeDp(errorTipView, 14);
        }
        if (protocolView != null) {
            ViewGroup.LayoutParams lp = DimenUtil.setViewSize(protocolView, inputViewWidth, inputProtocolLayoutHeight);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).topMargin = protocolLayoutMarginTop;
                protocolView.setLayoutParams(lp);
            }
        }
        if (inputButtonLayout != null) {
            ViewGroup.LayoutParams lp = DimenUtil.setViewSize(inputButtonLayout, inputViewWidth, inputLayoutHeight);
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) lp).topMargin = inputBtnMarginTop;
                inputButtonLayout.setLayoutParams(lp);
            }
        }
    }

    /**
     * Reads only the local checkbox; a missing checkbox counts as not agreed, which routes submit
     * through the confirmation dialog.
     */
    private boolean isProtocolChecked() {
        if (protocolCheckBox == null) {
            return false;
        }

        return protocolCheckBox.isChecked();
    }

    /**
     * 点击注册并生成按钮
     */
    private void onSubmitClick() {
        // Only emptiness is checked here; the 6 to 32 length rule is enforced by disabling the
        // button in updateSubmitEnabled.
        if (inputEditText == null) {
            return;
        }

        Editable editable = inputEditText.getText();
        if (editable == null) {
            return;
        }

        final String password = editable.toString();
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(getString(ResourceHelper.getResId("string", "mumu_sdk_login_error_password_null")));

            return;
        }

        //检查协议
        if (!isProtocolChecked()) {
            // The password is captured before the dialog opens, so confirming later registers the
            // text as it was when submit was tapped. Confirming ticks the agreement and passes
            // true as isFirstClick, while the already-ticked path passes false.
            PrivacyTipDialog.createLoginTip(getActivityContext(), getLoginHost(), new PrivacyTipDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    acceptProtocol();

                    //注册
                    registerAccount(password, true);
                }
            });
        } else {
            //注册
            registerAccount(password, false);
        }
    }

    /**
     * Called on every text change. Example: 5 characters leave the button disabled, 6 or 32 enable
     * it, and 33 disable it again.
     */
    private void updateSubmitEnabled() {
        clearError();

        if (inputEditText == null || submitButton == null) {
            return;
        }

        CharSequence sequence = inputEditText.getText();
        int length = sequence != null ? sequence.length() : 0;

        submitButton.setEnabled(length >= PSW_MIN_LENGTH && length <= PSW_MAX_LENGTH);
    }

    /**
     * Ticking the checkbox from unchecked also fires its change listener, which updates the host
     * and reports the event. The direct host update then applies even when no checkbox exists.
     */
    private void acceptProtocol() {
        if (protocolCheckBox != null) {
            protocolCheckBox.setChecked(true);
        }

        AgreementCallback host = getLoginHost();
        if (host != null) {
            host.setProtocolChecked(true);
        }
    }
}
