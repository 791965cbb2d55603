/*
 * Text button that requests an SMS verification code and then shows a two-minute countdown. A
 * click is blocked with a toast while a linked protocol checkbox is unchecked. Otherwise sendCode
 * reads the bound input, if any, and goes through requestSmsCode, which first registers the device
 * when no credential is stored, and then dispatchSmsRequest, which picks the request by account
 * and scene. The button disables itself and starts the countdown as soon as the request is issued.
 * The error callback cancels the countdown and restores the label.
 */
package com.obbedex.services.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.external.hex.AnalyticsEvents;
import com.obbedex.services.external.hex.BaseResponse;
import com.obbedex.services.external.hex.CaptchaCountdown;
import com.obbedex.services.external.hex.DeviceInitResult;
import com.obbedex.services.external.hex.HttpApi;
import com.obbedex.services.external.hex.LoginHelper;
import com.obbedex.services.external.hex.ResourceHelper;
import com.obbedex.services.external.hex.SimpleTextWatcher;
import com.obbedex.services.external.hex.ToastUtil;
import com.obbedex.services.external.hex.UserSessionManager;
import com.obbedex.services.external.hex.DimenUtil;
import com.obbedex.services.util.ApiResponseCallback;

public class MuMuCaptchaButton extends TextView {
    //是否打点
    private boolean loginLogEnabled = false;
    //是否可配置
    private boolean enabled = true;
    /**
     * Sent with each request and set by bindInput or setScene. It must be non-null before a send
     * with a non-empty account, since dispatchSmsRequest calls equals on it.
     */
    private String scene;
    //验证码输入框
    private EditText inputView;
    //画笔
    private final Paint borderPaint = new Paint();
    //开启
    private final int enabledColor;
    //倒计时中的颜色
    private final int countdownColor;
    //关闭
    private final int disabledColor;
    //倒计时
    private CaptchaCountdown countDownTimer;
    //是否准备好可以输入验证码
    private boolean ready;
    /**
     * Package-private, so same-package code may set it directly. When set and unchecked, clicks
     * show a toast and send nothing.
     */
    ProtocolCheckBoxView protocolCheckBox;

    /**
     * Casting null to AttributeSet picks the two-argument constructor, so every path reaches the
     * one that sets up the colors and the click handler.
     */
    public MuMuCaptchaButton(Context context) {
        this(context, (AttributeSet) null);
    }

    public MuMuCaptchaButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The three colors are read once here. setEnabledAndColor switches between the enabled and
     * disabled colors, and the countdown color is applied while the timer runs.
     */
    public MuMuCaptchaButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.FILL);
        borderPaint.setDither(true);
        Resources resource = context.getResources();
        borderPaint.setColor(resource.getColor(ResourceHelper.getResId("color", "mumu_sdk_global_white_10")));

        countdownColor = getResources().getColor(ResourceHelper.getResId("color", "mumu_sdk_global_dis_enable"));
        enabledColor = getResources().getColor(ResourceHelper.getResId("color", "mumu_sdk_global_brand_1"));
        disabledColor = getResources().getColor(ResourceHelper.getResId("color", "mumu_sdk_global_brand_4"));
        setTextColor(enabledColor);
        setText(ResourceHelper.getResId("string", "mumu_sdk_login_button_captcha"));
        super.setGravity(android.view.Gravity.CENTER);

        // Uses super because the public setOnClickListener override throws, which keeps this
        // listener as the only click handler.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (protocolCheckBox != null && !protocolCheckBox.isChecked()) {
                    ToastUtil.show(protocolCheckBox.getContext().getString(ResourceHelper
                            .getResId("string", "mumu_sdk_login_protocol_toast")));
                    return;
                }
                //底层逻辑 生成验证码
                onSendClick();
            }
        });
    }

    /**
     * With a bound input, an empty field aborts silently. Without one, text stays null and
     * dispatchSmsRequest uses only the scene.
     */
    private void sendCode() {
        String text = null;
        if (inputView != null) {
            text = inputView.getText().toString();
            if (TextUtils.isEmpty(text)) {
                return;
            }
        }

        requestSmsCode(text, new ApiResponseCallback<BaseResponse>(getActivity()) {
            @Override
            public void onError(int code, String message) {
                // Cancels the countdown started after the request, re-enables the button and
                // restores the send label before showing the server message.
                countDownTimer.cancel();
                setEnabledAndColor(true);
                setText(getContext().getString(ResourceHelper.getResId("string", "mumu_sdk_login_button_captcha")));
                ToastUtil.show(message);
            }

            @Override
            public void onNeedInit() {
                // When the server asks for device setup, the device id is ensured and all of
                // sendCode runs again, which also creates and starts a fresh countdown.
                LoginHelper.ensureDeviceId(MuMuCaptchaButton.this.getActivity(), new LoginHelper.ReadyCallback() {

                    @Override
                    public void onFail(int code, String errMsg) {
                        // Routes setup failure through onError, so the same reset of button and
                        // label happens.
                        onError(code, errMsg);
                    }

                    @Override
                    public void onReady(String deviceId) {
                        sendCode();
                    }
                });
            }

            @Override
            public void onSuccess(BaseResponse result) {
                if (loginLogEnabled) {
                    AnalyticsEvents.trackEvent("login_sms_send_by_login");
                }
            }
        });

        // Disabling and starting the countdown happen right after issuing the request, not on
        // success, so the countdown runs while the server responds.
        setEnabledAndColor(false);
        // 120 * 1000 ms total with a 1000 ms tick gives 120 one-second steps.
        countDownTimer = new CaptchaCountdown(120 * 1000, 1000, this);
        setTextColor(countdownColor);
        countDownTimer.startWithColors(enabledColor, disabledColor);
    }

    /**
     * While the countdown runs, it hands the input's emptiness to the timer through
     * setPendingState. Once the countdown has finished, it puts back the send-code label.
     */
    private void updateCountdown(boolean text) {
        if (countDownTimer != null) {
            if (countDownTimer.isRunning()) {
                countDownTimer.setPendingState(text);
            } else {
                setText(ResourceHelper.getResId("string", "mumu_sdk_login_button_captcha"));
            }
        }
    }

    private Activity getActivity() {
        return DimenUtil.getActivity(getContext());
    }

    /**
     * The initial enabled state follows whether the field already has text, and the watcher below
     * keeps it in sync.
     */
    public void bindInput(EditText view, String scene) {
        this.scene = scene;
        this.inputView = view;
        setEnabledAndColor(!TextUtils.isEmpty(view.getText()));
        view.addTextChangedListener(new SimpleTextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // During a countdown the enabled state is left alone, so typing cannot re-enable
                // the button early.
                if (countDownTimer == null || !countDownTimer.isRunning()) {
                    setEnabledAndColor(!TextUtils.isEmpty(s));
                }

                updateCountdown(TextUtils.isEmpty(s));
            }
        });
    }

    /**
     * Marks the button ready and enables it regardless of input. Being ready is what lets
     * dispatchSmsRequest send the scene-only request.
     */
    public void setScene(String scene) {
        this.scene = scene;
        this.ready = true;
        setEnabledAndColor(true);
    }

    /**
     * An empty stored credential id means the device is not registered yet. The device info is
     * reported first, the returned id and key are saved, and then the request proceeds. A
     * registration error goes straight to callback.onError.
     */
    public void requestSmsCode(String account, ApiResponseCallback<BaseResponse> callback) {
        if (TextUtils.isEmpty(UserSessionManager.getInstance().getCredentialId())) {
            HttpApi.getInstance().reportDeviceInfo(new ApiResponseCallback<DeviceInitResult>(getActivity()) {

                @Override
                public void onSuccess(DeviceInitResult result) {
                    UserSessionManager.getInstance().saveCredential(result.getDeviceId(),
                            result.getDeviceKey());
                    dispatchSmsRequest(account, callback);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    callback.onError(errorCode, errorMsg);
                }
            });
        } else {
            dispatchSmsRequest(account, callback);
        }
    }

    public void onSendClick() {
        AnalyticsEvents.trackEvent("login_sms_send");
        sendCode();
    }

    /**
     * A non-empty account with any scene except pay_psw_change goes to fetchRankList with account
     * and scene. An empty or null account, or that scene, goes to fetchMobileBinding with the
     * scene only, and only when ready; otherwise nothing is sent and the callback never fires.
     */
    public void dispatchSmsRequest(String account, ApiResponseCallback<BaseResponse> callback) {
        if (!TextUtils.isEmpty(account)) {
            if (!scene.equals("pay_psw_change")) {
                HttpApi.getInstance().fetchRankList(account, scene, callback);
                return;
            }
        }

        if (ready) {
            HttpApi.getInstance().fetchMobileBinding(scene, callback);
        }
    }

    public void enableLoginLog() {
        loginLogEnabled = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Cancels any running countdown when the view leaves the window.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (borderPaint != null) {
            float height = getHeight();
            // Draws a 2-pixel-wide bar on the left edge over the middle half of the height; for a
            // 40 px tall button it spans y 10 to 30.
            canvas.drawRect(0.0f, 0.250f * height, 2.0f, 0.750f * height, borderPaint);
        }
    }

    /**
     * Pairs the enabled state with a color, so a disabled button shows the disabled color and an
     * enabled one the enabled color.
     */
    public void setEnabledAndColor(boolean isEnabled) {
        setEnabled(isEnabled);
        super.setTextColor(isEnabled ? enabledColor : disabledColor);
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Any outside call throws, so the internal send handler cannot be replaced.
        throw new IllegalAccessError("This method is not allow for user!");
    }

    /**
     * Passing null removes the checkbox check from clicks.
     */
    public void setProtocolCheckboxListener(ProtocolCheckBoxView protocolCheckBox) {
        this.protocolCheckBox = protocolCheckBox;
    }

    public void setSendListener(OnSendListener listener) {
    }

    public static interface OnSendListener {
    }

}
