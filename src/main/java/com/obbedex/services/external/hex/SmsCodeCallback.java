/*
 * Receives the verify-code response for one token and phone pair and reports the outcome through
 * the fragment's onResult. When the base callback calls onNeedInit, it asks LoginHelper for a
 * device id and, through SmsInitCallback, sends the same request again.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.util.ApiResponseCallback;

class SmsCodeCallback extends ApiResponseCallback<BaseResponse> {
   final Activity activity;
   final LoginFragment fragment;
   final String phone;
   final String token;

   SmsCodeCallback(LoginFragment fragment, Activity hostActivity, Activity activity, String token, String phone) {
      super(hostActivity);
      this.fragment = fragment;
      this.activity = activity;
      this.token = token;
      this.phone = phone;
   }

   @Override
   public void onError(int code, String msg) {
      this.fragment.onResult(false, msg);
   }

   @Override
   public void onNeedInit() {
      LoginHelper.ensureDeviceId(this.activity, new SmsInitCallback(this));
   }

   @Override
   public void onSuccess(BaseResponse response) {
      if (response == null) {
         // A null response reports nothing, so the page gets neither a success nor a failure.
         return;
      }

      this.fragment.onResult(true, response.msg);
      // Page type 1 also tracks a login-page-specific send event.
      if (this.fragment.getPageType() == 1) {
         AnalyticsEvents.trackEvent("login_sms_send_by_login");
      }
   }
}
