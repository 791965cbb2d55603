/*
 * Screen that uses an SMS code either to set or change the signed-in account's password or, in
 * forget mode, to reset the password of a phone account the user types in. `onCreateView` reuses a
 * cached root view, reads the `forget` and `update_psw` flags and calls `initViews`, which sets up
 * the title, inputs and buttons for the mode. The confirm button calls `submitModifyPassword` in
 * forget mode and `submitSetPassword` otherwise. On success the set path updates the session in
 * `UserSessionManager`, and both paths then go back.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.util.ApiResponseCallback;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;

public class SetPasswordFragment extends BaseFragment {

   /**
    * Forget mode shows the account field, subtitle and sign option, ties the captcha button to the
    * account input and sends the reset request.
    */
   private boolean forgetMode = false;
   protected View rootView;
   /**
    * Only changes the title; the set and modify screens otherwise behave the same.
    */
   private boolean modifyMode = false;
   private EditText accountInput;
   private EditText captchaInput;
   private EditText newPswInput;
   private MuMuLoadingButton confirmButton;

   /**
    * Does no empty-field checks of its own and relies on `updateConfirmEnabled` keeping the button
    * disabled until both fields have text.
    */
   private void submitSetPassword(String captcha, String newPassword ) {
	      // The spinner is hidden only on error, because success leaves the screen.
	      this.confirmButton.showLoading();
	      HttpApi.getInstance().submitVerification(captcha, newPassword, new ApiResponseCallback<BaseResponse>(this.getActivity()) {
	         public void onSuccess(BaseResponse data) {
	            UserInfo2 userInfo2 = UserSessionManager.getInstance().getSubAccountByUid(UserSessionManager.getInstance().getUid());
	            if(userInfo2 != null) {
	               // The message depends on whether a password was already set: an existing one
	               // gets the "modified" toast and a `saveCredentials` record, a new one gets the
	               // "set" toast.
	               if(userInfo2.isSetPsw()) {
	                  ToastUtil.show(SetPasswordFragment.this.getActivity(), SetPasswordFragment.this.getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_pw_modify_success")));
	                  LegacySdkApi.saveCredentials("登录密码", "登录密码-完成登录密码修改");
	               } else {
	                  ToastUtil.show(SetPasswordFragment.this.getActivity(), SetPasswordFragment.this.getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_set_pw_success")));
	               }

	               // The flag is set after the check above so that check still sees the old state.
	               userInfo2.setSetPsw(true);
	               UserSessionManager.getInstance().setSubAccount(userInfo2);
	            }

	            LoginInfo loginInfo = UserSessionManager.getInstance().getValidLogin();
	            if(loginInfo != null) {
	               loginInfo.setSetPsw(true);
	               String mobile = loginInfo.getMobile();
	               // A session without a mobile takes the sub-account's mobile when that one is
	               // non-empty.
	               if((mobile == null || mobile.isEmpty()) && userInfo2 != null) {
	                  String subMobile = userInfo2.getMobile();
	                  if(subMobile != null && !subMobile.isEmpty()) {
	                     loginInfo.setMobile(subMobile);
	                  }
	               }

	               UserSessionManager.getInstance().storeLogin(loginInfo);
	            }

	            SetPasswordFragment.this.back();
	         }

	         public void onError(int code, String reason) {
	            SetPasswordFragment.this.confirmButton.hideLoading();
	            ToastUtil.show(SetPasswordFragment.this.getActivity(), reason);
	         }
	      });
	   }

	   private void submitModifyPassword(String account, String captcha, String password ) {
	      // Checks account, captcha and password in that order; the first empty one shows its hint
	      // and no request is sent.
	      if(TextUtils.isEmpty(account)) {
	         ToastUtil.show(ResourceHelper.getResId("string", "mumu_sdk_user_center_input_phone"));
	      } else if(TextUtils.isEmpty(captcha)) {
	         ToastUtil.show(ResourceHelper.getResId("string", "mumu_sdk_login_captcha_hint"));
	      } else if(TextUtils.isEmpty(password)) {
	         ToastUtil.show(ResourceHelper.getResId("string", "mumu_sdk_login_password_hint"));
	      } else {
	         this.confirmButton.showLoading();
	         HttpApi.getInstance().submitRegistration(account, captcha, password, new ApiResponseCallback<BaseResponse>(this.getActivity()) {
	            public void onSuccess(BaseResponse data) {
	               // Goes back first and then shows the success toast through the context-free
	               // `ToastUtil.show`.
	               SetPasswordFragment.this.back();
	               ToastUtil.show(SetPasswordFragment.this.getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_pw_modify_success")));
	            }

	            public void onError(int code, String reason) {
	               SetPasswordFragment.this.confirmButton.hideLoading();
	               ToastUtil.show(SetPasswordFragment.this.getActivity(), reason);
	            }
	         });
	      }
	   }

	   private void initViews() {
	      Activity activity = this.getActivityContext();
	      TitleBarView titleBarView = (TitleBarView)this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view"));
	      int title = 0;
	      // If both flags are set, forget mode wins the title.
	      if(this.forgetMode) {
	         title = ResourceHelper.getResId("string", "mumu_sdk_forget_password");
	      } else if(this.modifyMode) {
	         title = ResourceHelper.getResId("string", "mumu_sdk_user_center_modify_password");
	      } else {
	         title = ResourceHelper.getResId("string", "mumu_sdk_user_center_set_pw_title");
	      }

	      titleBarView.showBackTitleNew(new View.OnClickListener() {
	             public void onClick(View v) {
	                SetPasswordFragment.this.back();
	             }
	          }, this.getString(title));
	      titleBarView.setCloseClickListener(new View.OnClickListener() {
	             public void onClick(View v) {
	                if(SetPasswordFragment.this.closeWithCheckPayStatus()) {
	                   return;
	                }
	                // Closing in forget mode also reports a cancelled login before the host
	                // activity finishes.
	                if(SetPasswordFragment.this.forgetMode) {
	                   SetPasswordFragment.this.retLoginCancel(SetPasswordFragment.this.getString(ResourceHelper.getResId("string", "mumu_sdk_login_cancel")));
	                }

	                SetPasswordFragment.this.mAc.finish();
	             }
	          });
	      TextView subtitleHint = (TextView)this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_subtitle_hint"));
	      if(this.forgetMode) {
	         subtitleHint.setVisibility(View.VISIBLE);
	         subtitleHint.setText(ResourceHelper.getResId("string", "mumu_sdk_user_center_forget_password_hint"));
	      } else {
	         subtitleHint.setVisibility(8);
	      }

	      // On special builds each input calls `requestLayout` whenever its focus changes.
	      boolean isManx = DeviceChecker.isSpecialBuild();
	      MuMuEditTextLayout accountInputLayout = (MuMuEditTextLayout)this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_1"));
	     
	      DimenUtil.applyCaptchaLayout(accountInputLayout, activity, false);
	      accountInputLayout.setPhoneMode();
	      // The account field is looked up in every mode so `accountInput` is never null, even
	      // when it is hidden.
	      this.accountInput = (EditText)accountInputLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
	   
	      if(this.forgetMode) {
	         accountInputLayout.setVisibility(View.VISIBLE);
	         this.accountInput.setHint(ResourceHelper.getResId("string", "mumu_sdk_login_account_hint"));
	         if(isManx) {
	            this.accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	                   public void onFocusChange(View v, boolean hasFocus) {
	                      SetPasswordFragment.this.accountInput.requestLayout();
	                   }
	                });
	         }

	         // Each text change re-evaluates whether confirm can be pressed.
	         DimenUtil.addTextChangedAction(this.accountInput, new DimenUtil.TextChangedListener() {
	                public void onChanged() {
	                   SetPasswordFragment.this.updateConfirmEnabled();
	                }
	             });
	      } else {
	         accountInputLayout.setVisibility(8);
	      }

	      MuMuEditTextLayout captchaInputLayout = (MuMuEditTextLayout)this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_2"));
	      
	      // Only the captcha layout is given true here.
	      DimenUtil.applyCaptchaLayout(captchaInputLayout, activity, true);
	      captchaInputLayout.setSmsCodeMode();
	      this.captchaInput = (EditText)captchaInputLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
	      this.captchaInput.setHint(ResourceHelper.getResId("string", "mumu_sdk_login_captcha_hint"));
	      if(isManx) {
	         this.captchaInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	                public void onFocusChange(View v, boolean hasFocus) {
	                   SetPasswordFragment.this.captchaInput.requestLayout();
	                }
	             });
	      }

	      DimenUtil.addTextChangedAction(this.captchaInput, new DimenUtil.TextChangedListener() {
	             public void onChanged() {
	                SetPasswordFragment.this.updateConfirmEnabled();
	             }
	          });
	      MuMuCaptchaButton captchaButton = (MuMuCaptchaButton)captchaInputLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_sms_btn"));
	      // In forget mode the captcha button is bound to the typed account; otherwise only its
	      // scene is set.
	      if(this.forgetMode) {
	         captchaButton.bindInput(this.accountInput, "psw_change");
	      } else {
	         captchaButton.setScene("psw_change");
	      }

	      MuMuEditTextLayout passwordInputLayout = (MuMuEditTextLayout)this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_edittext_layout_3"));
	  
	      DimenUtil.applyCaptchaLayout(passwordInputLayout, activity, false);
	      passwordInputLayout.setPasswordMode();
	      this.newPswInput = (EditText)passwordInputLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_edittext"));
	      this.newPswInput.setHint(ResourceHelper.getResId("string", "mumu_sdk_user_center_pw_new_hint"));
	      if(isManx) {
	         this.newPswInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	                public void onFocusChange(View v, boolean hasFocus) {
	                   SetPasswordFragment.this.newPswInput.requestLayout();
	                }
	             });
	      }

	      DimenUtil.addTextChangedAction(this.newPswInput, new DimenUtil.TextChangedListener() {
	             public void onChanged() {
	                SetPasswordFragment.this.updateConfirmEnabled();
	             }
	          });
	      this.confirmButton = (MuMuLoadingButton)this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button"));
	      this.confirmButton.setText(ResourceHelper.getResId("string", "mumu_sdk_alert_confirm"));
	      this.confirmButton.setOnClickListener(new View.OnClickListener() {
	             public void onClick(View v) {
	                // Field values are read at click time, not cached.
	                String captcha = SetPasswordFragment.this.captchaInput.getText().toString();
	                String password = SetPasswordFragment.this.newPswInput.getText().toString();
	                if(SetPasswordFragment.this.forgetMode) {
	                   String account = SetPasswordFragment.this.accountInput.getText().toString();
	                   SetPasswordFragment.this.submitModifyPassword(account, captcha, password);
	                } else {
	                   SetPasswordFragment.this.submitSetPassword(captcha, password);
	                }

	             }
	          });
	      TextView signOption = (TextView)this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_sign_option"));
	      if(this.forgetMode) {
	         signOption.setVisibility(View.VISIBLE);
	         signOption.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                   SetPasswordFragment.this.back();
	                }
	             });
	      } else {
	         signOption.setVisibility(8);
	      }

	      // Sets the starting state, which is disabled while the fields are empty.
	      this.updateConfirmEnabled();
	   }

	   private void updateConfirmEnabled() {
	      boolean enabled = false;
	      if(this.forgetMode) {
	         // For example, captcha "1234", password "abc" and an empty account: disabled in
	         // forget mode but enabled in the other modes.
	         enabled = !TextUtils.isEmpty(this.accountInput.getText()) && !TextUtils.isEmpty(this.captchaInput.getText()) && !TextUtils.isEmpty(this.newPswInput.getText());
	      } else {
	         enabled = !TextUtils.isEmpty(this.captchaInput.getText()) && !TextUtils.isEmpty(this.newPswInput.getText());
	      }

	      this.confirmButton.setEnabled(enabled);
	   }

	   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	      // The root view is inflated once and kept across view recreation.
	      if(this.rootView == null) {
	         this.rootView = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_set_pswd_with_mobile_and_sms"), container, false);
	      } else {
	         ViewGroup parent = (ViewGroup)this.rootView.getParent();
	         if(parent != null) {
	            // Ends any pending transition before removing the view from its old parent, so the
	            // returned view has no parent and can be attached again.
	            parent.endViewTransition(this.rootView);
	            parent.removeView(this.rootView);
	         }
	      }

	      Bundle bundle = this.getArguments();
	      if(bundle != null) {
	         // Flags are read again on every call, and missing keys read as false, which gives the
	         // plain set mode.
	         this.forgetMode = bundle.getBoolean("forget");
	         this.modifyMode = bundle.getBoolean("update_psw");
	      }

	      this.initViews();
	      return this.rootView;
	   }
}
