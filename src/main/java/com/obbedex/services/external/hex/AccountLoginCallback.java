/*
 * Handles the response of an account-and-password login and reports each outcome to the owning
 * LoginFragment, together with the account that was tried. Codes 0, 2001 and 3001 are posted to
 * the main thread through LoginRetryRunnable; other codes go to the base callback's own handling.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.util.ApiResponseCallback;

class AccountLoginCallback extends ApiResponseCallback<LoginResponse> {
   final Activity activity;
   final String account;
   final LoginFragment fragment;

   AccountLoginCallback(LoginFragment fragment, Activity hostActivity, Activity activity, String account) {
      super(hostActivity);
      this.fragment = fragment;
      this.activity = activity;
      this.account = account;
   }

   @Override
   protected String handleVerify(LoginResponse result) {
      // Verification is resolved with a null nickname, unlike the token login in LoginFragment,
      // which passes result.nickName.
      return LoginHelper.handleVerifyResult(this.activity, null, result);
   }

   @Override
   public void onError(int code, String msg) {
      this.fragment.onLoginFailedWithAccount(null, this.account, code, msg);
   }

   @Override
   public void onFinish(LoginResponse result) {
      if (result == null) {
         return;
      }

      int code = result.getCode();
      // 0、2001、3001 直接回调登录结果，其余交给父类处理
      if (code != 0 && code != 2001 && code != 3001) {
         super.onFinish(result);
      } else {
         HttpApi.postToMain(new LoginRetryRunnable(this, result));
      }
   }

   @Override
   public void onSuccess(LoginResponse result) {
      SdkPrefs.cacheEntryAndOtherUrls(result);
      LoginHelper.saveLoginInfo(this.activity, this.account, result);
      // Success is reported through the same hook, with code -1 and a null message, after the URLs
      // are cached and the login info is saved for this account.
      this.fragment.onLoginFailedWithAccount(result, this.account, -1, null);
   }
}
