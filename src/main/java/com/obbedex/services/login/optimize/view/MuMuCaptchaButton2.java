/*
 * Captcha button tied to a phone EditText; it is enabled only while the phone text is non-empty. A
 * click first checks agreement, showing a privacy dialog if it is not given. It then asks the
 * input layout to send the account and starts a 60-second CaptchaCountdown. bindEditText and
 * setupCaptcha must both be called first; without them a click has no effect. The running timer
 * blocks text changes from re-enabling the button, and finishing is forwarded to the callback
 * passed to setupCaptcha.
 */
package com.obbedex.services.login.optimize.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.external.hex.AgreementCallback;
import com.obbedex.services.external.hex.PrivacyTipDialog;
import com.obbedex.services.external.hex.ResourceHelper;

public class MuMuCaptchaButton2 extends TextView {

  private EditText phoneInput;
  private CaptchaCountdown captchaTimer;

  private MuMuLoginInputLayout inputLayout;
  private CaptchaCountdown.FinishCallback timerListener;

  private AgreementCallback captchaChecker;

  public MuMuCaptchaButton2(Context context) {
    this(context, null);
  }

  public MuMuCaptchaButton2(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public MuMuCaptchaButton2(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setText(ResourceHelper.getResId("string", "mumu_sdk_login_button_captcha"));
    setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
    this.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        onCaptchaClicked();
      }
    });
  }

  /**
   * Does nothing when no EditText is bound, the phone is empty or no input layout has been set.
   */
  private void startCountdownIfReady() {
    if (phoneInput == null)
      return;
    String phone = phoneInput.getText().toString();
    if (!TextUtils.isEmpty(phone) && inputLayout != null) {
      inputLayout.sendAccountAndFocus();

      setEnabledAndColor(false);
      // 60000 ms with 1000 ms ticks. The anonymous callback reads timerListener only at finish
      // time, so a listener replaced later by setupCaptcha is the one notified.
      this.captchaTimer = new CaptchaCountdown(60 * 1000, 1000, this, new CaptchaCountdown.FinishCallback() {
        @Override
        public void onCountdownFinished() {
          if (timerListener != null) {
            timerListener.onCountdownFinished();
          }
        }
      });
      captchaTimer.start();
    }
  }

  /**
   * No-op until a countdown has been created; while one runs, the emptiness flag goes to
   * markFlagged, otherwise the idle label comes back.
   */
  private void applyInputState(boolean inputIsEmpty) {
    if (captchaTimer != null) {
      if (captchaTimer.isRunning()) {
        captchaTimer.markFlagged(inputIsEmpty);
      } else {
        setText(ResourceHelper.getResId("string", "mumu_sdk_login_button_captcha"));
      }
    }
  }

  public void bindEditText(EditText editText) {
    this.phoneInput = editText;
    setEnabledAndColor(!TextUtils.isEmpty(editText.getText()));
    editText.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // During a countdown, typing never re-enables the button; outside it, enabled follows
        // whether the text is empty.
        if (captchaTimer == null || !captchaTimer.isRunning()) {
          setEnabledAndColor(!TextUtils.isEmpty(s));
        }
        applyInputState(TextUtils.isEmpty(s));
      }

      @Override
      public void afterTextChanged(Editable s) {}
    });
  }

  public void setupCaptcha(MuMuLoginInputLayout inputLayout, AgreementCallback agreementCallback, CaptchaCountdown.FinishCallback cb) {
    this.inputLayout = inputLayout;
    this.captchaChecker = agreementCallback;
    this.timerListener = cb;
  }

  void onCaptchaClicked() {
    // A missing agreement callback counts as agreed, so the click goes straight to the countdown.
    boolean checked = captchaChecker != null ? captchaChecker.isAgreed() : true;
    if (!checked) {
      // The countdown starts only if the dialog is confirmed.
      PrivacyTipDialog.createLoginTip(getContext(), captchaChecker, new PrivacyTipDialog.ConfirmListener() {
        @Override
        public void onConfirm() {
          startCountdownIfReady();
        }
      });
    } else {
      startCountdownIfReady();
    }
  }

  /**
   * Restores the idle label and re-derives enabled from the current phone text; the cancelled
   * timer stays in the field.
   */
  public void resetCaptcha() {
    if (captchaTimer != null) {
      captchaTimer.cancel();
    }
    setText(ResourceHelper.getResId("string", "mumu_sdk_login_button_captcha"));
    if (phoneInput != null) {
      CharSequence charSequence = phoneInput.getText();
      setEnabledAndColor(charSequence != null && charSequence.length() > 0);
    }
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Stops ticks once the view has left the window.
    if (captchaTimer != null) {
      captchaTimer.cancel();
    }
  }


  /**
   * Every enabled change made by this class goes through here.
   */
  public void setEnabledAndColor(boolean enabled) {
    setEnabled(enabled);
  }
}
