/*
 * Screen that asks for the current numeric pay password before it can be changed. The confirm
 * button sends the input to AccountApi.fetchPhoneCode with "pay_psw_change". Response code 2102
 * shows the remaining attempts, and any other non-null response opens PasswordChangeFragment with
 * the returned ticket. canRetry latches false once no attempts remain, which keeps the button
 * disabled. fromTag, read from the arguments, picks the back destination and is passed on to the
 * next screen.
 */
package com.obbedex.services.external.hex;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.util.ApiResponseCallback;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;

public class OldPayPasswordFragment extends InputFragment implements FragmentBackHandler {
    private EditText oldPasswordInput;
    private TextView warnView;
    private MuMuLoadingButton confirmButton;
    /**
     * Stays "" when no arguments exist, which makes back pop to AccountManageFragment.
     */
    private String fromTag = "";
    /**
     * Once false it is never reset, so updateConfirmButton keeps the button disabled.
     */
    private boolean canRetry = true;

    /**
     * The ticket from the successful check, the update type, theme 2, the title resource and
     * fromTag are passed to the change screen as arguments.
     */
    private void openModifyPsw(String ticket) {
        Fragment fragment = new PasswordChangeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ticket", ticket);
        bundle.putString("type", "type_update_pay_psw");
        bundle.putInt("theme", 2);
        bundle.putInt("center_title_id", ResourceHelper.getResId("string", "mumu_sdk_user_center_modify_pay_password"));
        bundle.putString(BaseFragment.FROM_TAG, this.fromTag);
        fragment.setArguments(bundle);
        this.entry(fragment, true, "ModifyPswFragment");
    }

    private void submitPayPsw(String psw) {
        AccountApi.getInstance().fetchPhoneCode(psw, "pay_psw_change", new ApiResponseCallback<PayPswCheckResult>(this.mAc) {
            public void onSuccess(PayPswCheckResult payPswCheckResult) {
                // Responses that arrive after the fragment is detached are dropped, since they
                // would touch its views.
                if (OldPayPasswordFragment.this.isAdded()) {
                    // A null result is ignored. 2102 means a wrong password with a retry count,
                    // and any other code is treated as a pass.
                    if (payPswCheckResult != null) {
                        if (payPswCheckResult.getCode() == 2102) {
                            int remainChance = payPswCheckResult.remainChance;
                            OldPayPasswordFragment.this.showRemainChances(remainChance);
                        } else {
                            if (OldPayPasswordFragment.this.warnView != null) {
                                OldPayPasswordFragment.this.warnView.setVisibility(View.GONE);
                            }

                            OldPayPasswordFragment.this.openModifyPsw(payPswCheckResult.ticket);
                        }
                    }

                }
            }

            public void onError(int errorCode, String message) {
                if (OldPayPasswordFragment.this.isAdded()) {
                    // Clearing the input also disables the button until something is typed again.
                    OldPayPasswordFragment.this.clearInput();
                    ToastUtil.show(message);
                }
            }
        });
    }

    private void initViews(View view) {
        // The shared input layout supplies two fields; the first is hidden and the second becomes
        // the old-password field.
        this.setupTwoEditTexts(0);
        this.resizeEditTexts();
        this.hideSubtitle();
        this.setSubtitleHintRes(ResourceHelper.getResId("string", "mumu_sdk_user_center_identify_update_psw_hint"));
        this.setCloseListener(view, new View.OnClickListener() {
            public void onClick(View view) {
                OldPayPasswordFragment.this.onBackClicked();
            }
        });
        View editTextLayout = (MuMuEditTextLayout) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_1"));
        if (editTextLayout != null) {
            editTextLayout.setVisibility(View.GONE);
        }

        editTextLayout = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_2"));
        ((MuMuEditTextLayout) editTextLayout).setNumericPasswordMode();
        this.oldPasswordInput = editTextLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
        this.oldPasswordInput.setHint(ResourceHelper.getResId("string", "mumu_sdk_login_input_old_pay_pw"));
        this.oldPasswordInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is re-evaluated on every edit, so it follows both the empty state and
                // canRetry.
                OldPayPasswordFragment.this.updateConfirmButton();
            }

            public void afterTextChanged(Editable s) {
            }
        });
        this.confirmButton = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button"));
        this.confirmButton.setText(ResourceHelper.getResId("string", "mumu_sdk_alert_confirm"));
        this.confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String value = oldPasswordInput.getText().toString();
                OldPayPasswordFragment.this.submitPayPsw(value);
            }
        });
        warnView = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_warn_view"));
    }

    /**
     * Example: 2 attempts give a message whose span from index 3 to 4 colours the "2", because the
     * text before the count is three characters long. Without a warn view the same text goes to a
     * toast.
     */
    private void showRemainChances(int remainChances) {
        ToastUtil.show("支付密码输入错误");
        String warnText = "你还有" + remainChances + "次输入机会！";
        if (this.warnView != null) {
            this.warnView.setVisibility(View.VISIBLE);
            SpannableString spanStr = new SpannableString(warnText);
            int pink = Color.parseColor("#FF0068");
            spanStr.setSpan(new ForegroundColorSpan(pink), 3, 4, 33);
            this.warnView.setText(spanStr);
        } else {
            ToastUtil.show(warnText);
        }

        // At zero or fewer attempts the button is disabled and canRetry is latched off.
        if (remainChances <= 0) {
            this.confirmButton.setEnabled(false);
            this.canRetry = false;
        }

    }

    /**
     * When the superclass gives no view, the arguments and the views are left unset.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            return null;
        } else {
            Bundle arguments = this.getArguments();
            if (arguments != null) {
                this.fromTag = arguments.getString(BaseFragment.FROM_TAG, "");
            }

            this.initViews(contentView);
            return contentView;
        }
    }

    private void onBackClicked() {
        // Coming from the goods info screen clears back to IdentifyUserFragment; any other origin
        // pops to AccountManageFragment.
        if (this.fromTag.equals("fragment_tag_goods_info")) {
            this.clear("IdentifyUserFragment");
        } else {
            this.pop("AccountManageFragment");
        }

    }

    /**
     * Always consumes the press, so the host never handles back while this screen shows.
     */
    public boolean onBackPressed() {
        this.onBackClicked();
        return true;
    }

    private void updateConfirmButton() {
        // A missing field counts as non-empty, so then only canRetry decides.
        boolean notEmpty = this.oldPasswordInput == null || !TextUtils.isEmpty(this.oldPasswordInput.getText());
        this.confirmButton.setEnabled(this.canRetry && notEmpty);
    }

    private void clearInput() {
        this.oldPasswordInput.setText("");
        this.updateConfirmButton();
    }
}
