/*
 * Drives a resend-captcha countdown on a TextView. While an Android CountDownTimer runs, each tick
 * writes the remaining whole seconds into a localized format string. When it finishes, the view is
 * re-enabled and relabelled. start() clears the flags and marks the countdown running,
 * markFlagged() changes how the finish is handled, and cancel() stops the timer and clears all
 * state without running onFinish. The flags are shared between these methods and the timer
 * callbacks, so they are reset at every start, cancel and finish.
 */
package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.obbedex.services.external.hex.ResourceHelper;
import com.obbedex.services.view.MuMuCaptchaButton;

public class CaptchaCountdown {
    private final CountDownTimer timer;
    /**
     * Set by start and cleared by cancel and onFinish; markFlagged reads it, so marks made while
     * idle are ignored.
     */
    private boolean running = false;
    private boolean isFlagged = false;
    /**
     * 与标记同时为true时，倒计时结束后按钮保持不可用
     */
    private boolean isError = false;
    private final FinishCallback callback;

    public CaptchaCountdown(long ms, long countDownInterval, final TextView centerView, FinishCallback callback) {
        this.callback = callback;
        this.timer = new CountDownTimer(ms, countDownInterval) {
            @Override
            public void onTick(long ms) {
                if (centerView != null) {
                    // Integer division truncates, so 4999 ms left shows as "4".
                    String leftTime = String.valueOf(ms / 1000);
                    Context context = centerView.getContext();
                    if (context != null) {
                        int leftTimeResId = ResourceHelper.getResId("string", "mumu_sdk_resend_countdown");
                        String leftTimeFormat = context.getString(leftTimeResId);
                        centerView.setText(String.format(leftTimeFormat, leftTime));
                    }
                }
            }

            @Override
            public void onFinish() {
                running = false;
                if (centerView != null) {
                    // The view stays disabled only when both flags are set; with isFlagged true
                    // and isError false it is still enabled.
                    if (centerView instanceof MuMuCaptchaButton) {
                        ((MuMuCaptchaButton) centerView).setEnabledAndColor(isFlagged && isError ? false : true);
                    } else {
                        centerView.setEnabled(isFlagged && isError ? false : true);
                    }
                    // A flagged finish shows the initial captcha label and skips the callback; an
                    // unflagged finish shows the "again" label and notifies the callback.
                    if (isFlagged) {
                        centerView.setText(ResourceHelper.getResId("string", "mumu_sdk_login_button_captcha"));
                    } else {
                        centerView.setText(ResourceHelper.getResId("string", "mumu_sdk_login_button_captcha_again"));

                        if (CaptchaCountdown.this.callback != null) {
                            CaptchaCountdown.this.callback.onCountdownFinished();
                        }
                    }
                    // The flags are cleared only inside the centerView null check, so with no view
                    // they persist until the next start or cancel.
                    isFlagged = false;
                    isError = false;
                }
            }

        };
    }

    public boolean isRunning() {
        return running;
    }

    public void cancel() {
        running = false;
        isFlagged = false;
        isError = false;
        timer.cancel();
    }

    public CaptchaCountdown start() {
        isFlagged = false;
        running = true;
        isError = false;
        timer.start();
        return this;
    }

    /**
     * 倒计时进行中时做标记，结束时显示获取验证码文字且不回调
     *
     * @param error 为true时倒计时结束后按钮保持不可用
     */
    public void markFlagged(boolean error) {
        if (running) {
            isFlagged = true;
            isError = error;
        }
    }

    public interface FinishCallback {
        void onCountdownFinished();
    }

}
