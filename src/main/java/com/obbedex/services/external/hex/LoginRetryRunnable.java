/*
 * Posted by AccountLoginCallback for codes 0, 2001 and 3001. It reports the response to that
 * callback's fragment with its account, code -1 and no message.
 */
package com.obbedex.services.external.hex;

class LoginRetryRunnable implements Runnable {
   final AccountLoginCallback outer;
   final LoginResponse response;

   LoginRetryRunnable(AccountLoginCallback outer, LoginResponse response) {
      this.outer = outer;
      this.response = response;
   }

   @Override
   public void run() {
      AccountLoginCallback callback = this.outer;
      callback.fragment.onLoginFailedWithAccount(this.response, callback.account, -1, null);
   }
}
