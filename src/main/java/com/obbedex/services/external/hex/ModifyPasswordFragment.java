/*
 * Lets the signed-in user set a new password after entering a code sent for the mobile number held
 * by UserSessionManager. The code button sends a request through AccountApi and then locks itself
 * behind a 120-second CaptchaCountDownTimer. Both the request's error path and onDestroy cancel
 * that timer. The submit button checks that both inputs are filled, shows a LoadingView in its
 * place while AccountApi.submitVerification runs, and closes the fragment on success. The footer
 * instead opens ChangePasswordFragment.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.util.ApiResponseCallback;
import com.obbedex.services.view.FooterView;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.TitleBarView;

public class ModifyPasswordFragment extends BaseFragment {
  private Button captchaButton;
  private EditText passwordCaptchaInput;
  private EditText newPasswordInput;
  private Button submitButton;
  private LoadingView loadingView;

  /**
   * Stays null until the first tap on the code button, and each tap replaces it with a new timer.
   * The request's error callback and onDestroy both read it.
   */
  private CaptchaCountDownTimer captchaTimer;

  public static ModifyPasswordFragment newInstance() {
    return new ModifyPasswordFragment();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The layout and every view are looked up by resource name through ResourceHelper.
    View view = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_uc_code_modify_password"), container, false);
    TitleBarView titleBar = (TitleBarView) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_feedback_title_bar_view"));
    titleBar.setCloseClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ModifyPasswordFragment.this.close();
      }
    });
    // The back arrow and the close button both call close().
    titleBar.showBackTitle(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ModifyPasswordFragment.this.close();
      }
    }, getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_modify_pw_title")));

    FooterView modifyPwFooter = (FooterView) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_code_modify_pw_footer"));
    // The footer's next step pushes ChangePasswordFragment through entry().
    modifyPwFooter.setNextStep(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ModifyPasswordFragment.this.entry(ChangePasswordFragment.newInstance());
      }
    }, ResourceHelper.getResId("string", "mumu_sdk_user_center_pw_modify_by_pw"));

    TextView tips = (TextView) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_verify_phone_tips"));
    // Fills the tip's format string with the session's mobile number.
    tips.setText(String.format(getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_pw_modify_verify_phone")), UserSessionManager.getInstance().getMobile()));

    passwordCaptchaInput = (EditText) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_modify_pw_captcha"));
    View captchaClear = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_modify_pw_captcha_clean"));
    initEditText(passwordCaptchaInput, captchaClear);

    captchaButton = (Button) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_modify_pw_captcha_bt"));
    captchaButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Sends the session mobile with the purpose "psw_change". onSuccess is empty because the
        // countdown started below already shows that the request was sent.
        AccountApi.getInstance().fetchRankList(UserSessionManager.getInstance().getMobile(), "psw_change", new ApiResponseCallback<BaseResponse>(getActivity()) {
          @Override
          public void onSuccess(BaseResponse response) {
          }

          @Override
          public void onError(int errorCode, String message) {
            // The timer is cancelled before the isAdded check, so it stops even when the fragment
            // is gone. The button is then reset the same way onFinish resets it.
            captchaTimer.cancel();
            if (!isAdded()) {
              return;
            }
            Toaster.show(getActivity(), message);
            captchaButton.setEnabled(true);
            captchaButton.setTextColor(getResources().getColor(ResourceHelper.getResId("color", "mumu_sdk_login_button_font")));
            captchaButton.setText(getString(ResourceHelper.getResId("string", "mumu_sdk_login_button_captcha")));
          }
        });
        // The button is disabled at once so a second tap cannot send another request while this
        // one runs. The timer lasts 120000 ms and ticks every 1000 ms.
        captchaButton.setEnabled(false);
        captchaTimer = new CaptchaCountDownTimer(120000, 1000);
        captchaTimer.start();
      }
    });

    newPasswordInput = (EditText) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_modify_pw_new"));
    View pwClear = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_modify_pw_new_clean"));
    View pwShow = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_modify_pw_new_show_pwd"));
    initEditText(newPasswordInput, pwClear, pwShow);

    submitButton = (Button) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_modify_password_button"));
    loadingView = (LoadingView) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_modify_password_button_bar_view"));
    submitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        String captcha = passwordCaptchaInput.getEditableText().toString();
        // The captcha is checked before the new password. An empty field shows its own hint and
        // sends nothing.
        if (TextUtils.isEmpty(captcha)) {
          Toaster.show(getActivity(), getString(ResourceHelper.getResId("string", "mumu_sdk_login_captcha_hint")));
          return;
        }
        String newPassword = newPasswordInput.getEditableText().toString();
        if (TextUtils.isEmpty(newPassword)) {
          Toaster.show(getActivity(), getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_pw_new_hint")));
          return;
        }
        // The submit button is hidden while the request is pending, so it cannot be tapped again.
        loadingView.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.GONE);
        AccountApi.getInstance().submitVerification(captcha, newPassword, (ResultCallback2) new ApiResponseCallback<BaseResponse>(getActivity()) {
          @Override
          public void onSuccess(BaseResponse response) {
            // If the fragment has been detached, the callback returns before calling getActivity
            // or getString.
            if (!isAdded()) {
              return;
            }
            Toaster.show(getActivity(), getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_pw_modify_success")));
            close();
          }

          @Override
          public void onError(int errorCode, String message) {
            // Shows the submit button again so the user can retry.
            loadingView.setVisibility(View.GONE);
            submitButton.setVisibility(View.VISIBLE);
            Toaster.show(getActivity(), message);
          }
        });
      }
    });

    return view;
  }

  class CaptchaCountDownTimer extends CountDownTimer {
    CaptchaCountDownTimer(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
      captchaButton.setTextColor(getResources().getColor(ResourceHelper.getResId("color", "mumu_sdk_global_gray_20")));
      // Shows whole seconds left, rounded down. For example, 119600 ms left gives 119600 / 1000 =
      // 119.
      captchaButton.setText(String.valueOf(millisUntilFinished / 1000));
    }

    @Override
    public void onFinish() {
      // Once the 120 seconds are up, the button is enabled again and shows its original colour and
      // label.
      captchaButton.setEnabled(true);
      captchaButton.setTextColor(getResources().getColor(ResourceHelper.getResId("color", "mumu_sdk_login_button_font")));
      captchaButton.setText(getString(ResourceHelper.getResId("string", "mumu_sdk_login_button_captcha")));
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The timer is still null if a code was never requested. Cancelling it stops ticks from
    // touching the button after the fragment is destroyed.
    if (captchaTimer != null) {
      captchaTimer.cancel();
    }
  }
}
