package com.obbedex.services.view;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.obbedex.services.external.hex.ResourceHelper;

/**
 * 输入框布局：子控件 mumu_sdk_input_edittext（输入框）和 mumu_sdk_input_sms_btn（验证码按钮），
 * 按模式设置输入类型、长度和验证码按钮的显示
 */
public class MuMuEditTextLayout extends RelativeLayout {

    public MuMuEditTextLayout(Context context) {
        super(context);
    }

    public MuMuEditTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MuMuEditTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 手机号：11 位电话号码 */
    public void setPhoneMode() {
        applyMode(InputType.TYPE_CLASS_PHONE, 11, false);
    }

    /** 短信验证码：6 位数字，显示获取验证码按钮 */
    public void setSmsCodeMode() {
        applyMode(InputType.TYPE_CLASS_NUMBER, 6, true);
    }

    /** 登录密码 */
    public void setPasswordMode() {
        applyMode(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 0, false);
    }

    /** 数字（手机号或 ID） */
    public void setNumericMode() {
        applyMode(InputType.TYPE_CLASS_NUMBER, 0, false);
    }

    /** 支付密码：6 位数字密码 */
    public void setNumericPasswordMode() {
        applyMode(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD, 6, false);
    }

    private void applyMode(int inputType, int maxLength, boolean showSmsButton) {
        View input = findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
        if (input instanceof EditText) {
            EditText editText = (EditText) input;
            editText.setInputType(inputType);
            editText.setFilters(maxLength > 0
                    ? new InputFilter[]{new InputFilter.LengthFilter(maxLength)} : new InputFilter[0]);
        }
        View smsButton = findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_sms_btn"));
        if (smsButton != null) {
            smsButton.setVisibility(showSmsButton ? View.VISIBLE : View.GONE);
        }
    }
}
