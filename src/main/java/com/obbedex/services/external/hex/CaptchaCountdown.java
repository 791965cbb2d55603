/*
 * Drives the resend-code countdown on a TextView. start arms a CountDownTimer whose ticks write
 * the remaining seconds into the view, and onFinish re-enables the view and restores the button
 * label. setPendingState works only while the countdown runs and lets a caller decide ahead of
 * time that the view should stay disabled when it ends. start and cancel both clear that pending
 * choice.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.obbedex.services.view.MuMuCaptchaButton;

public class CaptchaCountdown {
    /**
     * These two fields are color resource ids that onFinish applies to plain TextViews; -1 means
     * leave the color unchanged.
     */
    private int disabledTextColor;
    private boolean hasPendingUpdate;
    private int enabledTextColor;
    private boolean pendingDisabled;
    private boolean running;
    private CountDownTimer timer;

    public CaptchaCountdown(long totalDuration, long interval, final TextView textView) {
        this.running = false;
        this.enabledTextColor = -1;
        this.disabledTextColor = -1;
        this.hasPendingUpdate = false;
        this.pendingDisabled = false;
        this.timer = new CountDownTimer(totalDuration, interval) {
            @Override
            public void onFinish() {
                CaptchaCountdown.this.running = false;
                if (textView != null) {
                    // A MuMuCaptchaButton sets its own enable state and color. It ends enabled
                    // unless a pending update asked for it to be disabled.
                    if (textView instanceof MuMuCaptchaButton) {
                        ((MuMuCaptchaButton) textView).setEnabledAndColor(!CaptchaCountdown.this.hasPendingUpdate || !CaptchaCountdown.this.pendingDisabled);
                    } else {
                        boolean enable = true;
                        if (CaptchaCountdown.this.hasPendingUpdate && CaptchaCountdown.this.pendingDisabled) {
                            enable = false;
                        }
                        textView.setEnabled(enable);
                        Resources res = textView.getResources();
                        // The color is chosen from the view's actual enabled state after
                        // setEnabled, using the resource ids passed to startWithColors.
                        if (textView.isEnabled() && CaptchaCountdown.this.enabledTextColor != -1) {
                            textView.setTextColor(res.getColor(CaptchaCountdown.this.enabledTextColor));
                        } else if (!textView.isEnabled() && CaptchaCountdown.this.disabledTextColor != -1) {
                            textView.setTextColor(res.getColor(CaptchaCountdown.this.disabledTextColor));
                        }
                    }
                    // The label is the first-time captcha string when a pending update was set,
                    // otherwise the retry string. Both pending flags are then cleared for the next
                    // run.
                    textView.setText(CaptchaCountdown.this.hasPendingUpdate ? ResourceHelper.getResId("string", "mumu_sdk_login_button_captcha")
                            : ResourceHelper.getResId("string", "mumu_sdk_login_button_captcha_again"));
                    CaptchaCountdown.this.hasPendingUpdate = false;
                    CaptchaCountdown.this.pendingDisabled = false;
                }
            }

            @Override
            public void onTick(long duration) {
                if (textView != null) {
                    Context context = textView.getContext();
                    String countdownText = context.getString(ResourceHelper.getResId("string", "mumu_sdk_resend_countdown"));
                    // Remaining milliseconds are truncated to whole seconds, so a tick at 59800 ms
                    // shows 59.
                    textView.setText(String.format(countdownText, String.valueOf(duration / 1000)));
                }
            }
        };
    }

    public CaptchaCountdown startWithColors(int enabledColor, int disabledColor) {
        this.enabledTextColor = enabledColor;
        this.disabledTextColor = disabledColor;
        return start();
    }

    public void cancel() {
        this.running = false;
        this.hasPendingUpdate = false;
        this.pendingDisabled = false;
        this.timer.cancel();
    }

    /**
     * Ignored when no countdown is running, so a call after finish or cancel has no effect on the
     * next run.
     */
    public void setPendingState(boolean pendingDisabled) {
        if (this.running) {
            this.hasPendingUpdate = true;
            this.pendingDisabled = pendingDisabled;
        }
    }

    public boolean isRunning() {
        return this.running;
    }

    public CaptchaCountdown start() {
        this.hasPendingUpdate = false;
        this.running = true;
        this.pendingDisabled = false;
        this.timer.start();
        return this;
    }
}
