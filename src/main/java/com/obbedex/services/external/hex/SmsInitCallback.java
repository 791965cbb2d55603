/*
 * Continues an SMS code request after device setup. When ready, it resends the same token and
 * phone through the fragment; on failure, it reports the message through onResult.
 */
package com.obbedex.services.external.hex;

class SmsInitCallback implements LoginHelper.ReadyCallback {
   final SmsCodeCallback outer;

   SmsInitCallback(SmsCodeCallback outer) {
      this.outer = outer;
   }

   @Override
   public void onFail(int code, String msg) {
      this.outer.fragment.onResult(false, msg);
   }

   @Override
   public void onReady(String result) {
      SmsCodeCallback callback = this.outer;
      // The ready result is not used; the request is rebuilt from the stored token and phone.
      callback.fragment.sendSmsRequest(callback.token, callback.phone);
   }
}
