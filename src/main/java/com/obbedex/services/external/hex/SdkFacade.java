/*
 * Singleton front that forwards payment, channel setup and SDK page calls to a `ChannelManager`,
 * here a `LoginInfoStore` created along with the instance. `getInstance` recreates the instance
 * after `destroy` has cleared it, so the next caller gets a new service.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

public class SdkFacade {
   private static SdkFacade instance = new SdkFacade();
   private ChannelManager service = new LoginInfoStore();
   
   public static SdkFacade getInstance() {
      if(instance == null) {
         instance = new SdkFacade();
      }
      return instance;
   }

   /**
    * The service is torn down first; the next `getInstance` builds a fresh facade and service.
    */
   public void destroy() {
      this.service.destroy();
      instance = null;
   }

   public void startPay(Context activity, PayChannel payChannel, PayCallback callback, Condition condition) {
      this.service.pay(activity, payChannel, callback, condition);
   }

   public void startPayWithAmount(Context activity, PayChannel payChannel, String amountField, double amount, String accountTokenField, String payTimeField, String extraField, PurchaseParams purchaseParams, PayCallback callback) {
      // Same as the listener variant with a null condition.
      this.startPayWithAmountAndListener(activity, payChannel, amountField, amount, accountTokenField, payTimeField, extraField, purchaseParams, callback, null);
   }

   public void startPayWithAmountAndListener(Context activity, PayChannel payChannel, String amountField, double amount, String accountTokenField, String payTimeField, String extraField, PurchaseParams purchaseParams, PayCallback callback, Condition condition) {
      this.service.createOrder(activity, payChannel, amountField, amount, accountTokenField, payTimeField, extraField, purchaseParams, callback, condition);
   }

   public void startWithInfo(Context context, InitConfig initConfig, ChannelListCallback channelListCallback) {
      this.service.initChannels(context, initConfig, channelListCallback);
   }
   
   /**
    * Forwards both strings unchanged; `LoginHelper.saveLoginInfo` passes the game uid and matrix
    * token here.
    */
   public void openSdkPage(Context context, String title, String token) {
      this.service.initSdk(context, title, token);
   }

   public void startOrder(PayChannel condition) {
      this.service.stop(condition);
   }

   public void setDebugMode(boolean isDebug) {
      // Sets a static flag, so it affects every instance.
      SdkLog.debugEnabled = isDebug;
   }

   public void reset() {
      this.service.start();
   }
}
