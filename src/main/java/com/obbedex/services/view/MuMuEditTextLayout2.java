package com.obbedex.services.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.obbedex.services.external.hex.AgreementCallback;
import com.obbedex.services.external.hex.ResourceHelper;

/**
 * 登录页输入框布局：子控件 mumu_sdk_input_edittext（输入框），验证码输入时还有 mumu_sdk_input_sms_btn（验证码按钮）。
 * 按模式（账号 / 手机号 / 密码 / 验证码）设置输入类型、长度、密码明暗文和验证码按钮的显示
 */
public class MuMuEditTextLayout2 extends RelativeLayout {
    private static final int MODE_ACCOUNT = 0;
    private static final int MODE_PHONE = 1;
    private static final int MODE_PASSWORD = 2;
    private static final int MODE_SMS = 3;

    private int mode = MODE_ACCOUNT;
    private int loginPageType = 0;
    private boolean passwordVisible = false;

    public MuMuEditTextLayout2(Context context) {
        super(context);
    }

    public MuMuEditTextLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MuMuEditTextLayout2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 账号（手机号或 ID） */
    public void setAccountMode() {
        mode = MODE_ACCOUNT;
        refreshState();
    }

    /** 手机号：11 位 */
    public void setPhoneMode() {
        mode = MODE_PHONE;
        refreshState();
    }

    /** 登录密码 */
    public void setPasswordMode() {
        mode = MODE_PASSWORD;
        refreshState();
    }

    /** 短信验证码：6 位数字，显示获取验证码按钮 */
    public void setSmsMode() {
        mode = MODE_SMS;
        refreshState();
    }

    /** 1: 短信验证码登录, 2: 密码登录, 7/8: 绑定手机号 */
    public void setLoginPageType(int type) {
        this.loginPageType = type;
    }

    public void setPasswordVisible(boolean visible) {
        this.passwordVisible = visible;
        refreshState();
    }

    /** 绑定登录页宿主和页面类型（输入框本身只用到页面类型） */
    public void bindCallback(AgreementCallback host, int type) {
        setLoginPageType(type);
    }

    /** 账号下拉框展开状态（用于箭头等子控件的 activated 状态） */
    public void setDropdownExpanded(boolean expanded) {
        setActivated(expanded);
    }

    /** 按当前模式刷新输入框和验证码按钮 */
    public void refreshState() {
        View input = findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
        if (input instanceof EditText) {
            EditText editText = (EditText) input;
            int inputType;
            int maxLength = 0;
            switch (mode) {
                case MODE_PHONE:
                    inputType = InputType.TYPE_CLASS_PHONE;
                    maxLength = 11;
                    break;
                case MODE_PASSWORD:
                    inputType = InputType.TYPE_CLASS_TEXT | (passwordVisible
                            ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    break;
                case MODE_SMS:
                    inputType = InputType.TYPE_CLASS_NUMBER;
                    maxLength = 6;
                    break;
                default:
                    inputType = InputType.TYPE_CLASS_TEXT;
                    break;
            }
            if (editText.getInputType() != inputType) {
                editText.setInputType(inputType);
                editText.setSelection(editText.getText().length());
            }
            editText.setFilters(maxLength > 0
                    ? new InputFilter[]{new InputFilter.LengthFilter(maxLength)} : new InputFilter[0]);
        }
        View smsButton = findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_sms_btn"));
        if (smsButton != null) {
            smsButton.setVisibility(mode == MODE_SMS ? View.VISIBLE : View.GONE);
        }
    }
}
