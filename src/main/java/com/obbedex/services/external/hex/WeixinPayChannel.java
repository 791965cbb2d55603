/*
 * Runs WeChat payments through two flows on top of BasePayment. QR pay either draws the code
 * locally as a bitmap or hands the raw order info back and polls for status. H5 pay first offers
 * the URL to MPayBridgeImpl, and otherwise opens a WeixinH5Dialog on the UI thread. onRequest
 * creates the order with createMatrixOrder and then dispatches on the channel. The fields context,
 * payOrder, callback and weixinDialog are shared between the H5 listeners and onStart, which
 * queries the order once the dialog has launched out. onStop clears the callback.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.obbedex.services.core.MPayBridgeImpl;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinPayChannel extends BasePayment {

  /**
   * Set after onResult2 delivers its first init result, so later calls deliver nothing.
   */
  private boolean initialized = false;
  /**
   * Assigned in onRequest once an order exists and cleared by onStop; the dialog listeners and
   * onStart read this field, not their own parameters.
   */
  private PayCallback callback;
  private Context context;
  private PayOrder payOrder;
  /**
   * Non-null while an H5 dialog is held; onStart uses this to decide whether to dismiss it and
   * query the order.
   */
  private WeixinH5Dialog weixinDialog;

  /**
   * orderInfo carries the H5 URL, and an empty one ends the call with state 0 before anything else
   * runs.
   */
  private void launchWeixinH5(Context context, final PayOrder payOrder,
      final PayCallback payCallback) {
    if (TextUtils.isEmpty(payOrder.orderInfo)) {
      SdkLog.logInfo("\u83b7\u53d6mweb_url\u5931\u8d25");
      deliverPayResult(context, 0, "\u83b7\u53d6mweb_url\u5931\u8d25", "", payCallback);
      return;
    }

    // 桥接可用时优先交由桥接处理H5支付
    if (MPayBridgeImpl.isSupport()) {
      // If execute returns true, the bridge owns the payment and the method returns; a false
      // return or any Throwable falls through to the dialog path.
      try {
        JSONObject reqObj = new JSONObject();
        reqObj.put("m", "payH5");
        reqObj.put("url", payOrder.orderInfo);
        if (MPayBridgeImpl.execute(reqObj.toString(), new MPayBridgeImpl.OnResult() {
          @Override  public void onResult(int code, String msg) {
            // 桥接返回码转换为支付状态
            int state;
            // Bridge code 0 becomes state 1, 10 becomes 2, 12 becomes 3, and any other code, such
            // as 7, becomes 0.
            switch (code) {
              case 0:
                state = 1;
                break;
              case 10:
                state = 2;
                break;
              case 12:
                state = 3;
                break;
              default:
                state = 0;
                break;
            }
            notifyPayResult(context, state, msg, payCallback);
          }
        })) {
          return;
        }
      } catch (Throwable e) {
        Logger2.logThrowable(e);
      }
    }

    // A missing package is only logged and launch is still tried; the flag later only picks the
    // failure message.
    boolean installed = DeviceInfo2.isAppInstalled(context, "com.tencent.mm");
    if (!installed) {
      SdkLog.logError("\u672a\u68c0\u6d4b\u5230\u5fae\u4fe1\uff0c\u53ef\u80fd\u88ab\u7cfb\u7edf\u9650\u5236\u5305\u67e5\u8be2\uff0c\u7ee7\u7eed\u5c1d\u8bd5\u62c9\u8d77");
    }
    String mwebUrl = payOrder.orderInfo;
    // This check comes after the bridge attempt, so a non-Activity context can still pay through
    // the bridge; only the dialog needs an Activity and its UI thread.
    if (!(context instanceof Activity)) {
      SdkLog.logError("context must be Activity");
      deliverPayResult(context, 0, "context must be Activity", "", payCallback);
      return;
    }
    SdkLog.logDebug("mwebUrl : " + mwebUrl);
    // Stored for the listeners and onStart, which run later and read these fields.
    this.context = context;
    this.payOrder = payOrder;
    final Activity activity = (Activity) context;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        SdkLog.logDebug("show weixinH5 Dialog...");
        // On launch failure it dismisses the dialog only while the activity is not finishing,
        // nulls the field so onStart will not query, and delivers state 0.
        weixinDialog =
            new WeixinH5Dialog(activity, mwebUrl, new WeixinH5Dialog.LaunchFailListener() {
              @Override
              public void onLaunchFailed(String url) {

                String resultMsg = "";
                if (installed) {
                  resultMsg = "\u5fae\u4fe1\u542f\u52a8\u5931\u8d25";
                } else {
                  resultMsg = "\u672a\u5b89\u88c5\u5fae\u4fe1";
                }
                SdkLog.logInfo("\u62c9\u8d77\u5916\u90e8\u5e94\u7528\u5931\u8d25\uff0c" + resultMsg + "\uff0curl : " + url);
                if (weixinDialog != null && !activity.isFinishing()) {
                  weixinDialog.dismiss();
                }
                weixinDialog = null;
                deliverPayResult(WeixinPayChannel.this.context, 0, resultMsg, "",
                    WeixinPayChannel.this.callback);
              }
            });
        // A close without launch clears the field and delivers state 3; after a launch the field
        // stays set, so onStart dismisses it and queries the order.
        weixinDialog.setDialogCloseListener(new WeixinH5Dialog.DialogCloseListener() {

          @Override
          public void onDialogClosed(boolean hasLaunched) {
            if (hasLaunched) {
              SdkLog.logDebug("\u6536\u94f6\u53f0\u5df2\u53d1\u8d77\u5916\u8df3\u540e\u88ab\u5173\u95ed\uff0c\u7b49\u5f85 onResume \u67e5\u5355");
            } else {
              SdkLog.logDebug("\u7528\u6237\u5173\u95ed\u5fae\u4fe1\u6536\u94f6\u53f0\uff0c\u56de\u4f20\u652f\u4ed8\u53d6\u6d88");
              weixinDialog = null;
              deliverPayResult(WeixinPayChannel.this.context, 3, "\u652f\u4ed8\u53d6\u6d88", "",
                  WeixinPayChannel.this.callback);
            }
          }
        });
        weixinDialog.show();
      }
    });

  }

  /**
   * Needs a non-null order with non-empty orderInfo. It delivers state 4 with orderInfo as the
   * data argument so the caller can render the code, then polls under the given condition.
   */
  private void queryQrPayInfo(Context context, PayOrder payOrder, PayCallback payCallback,
      Condition condition) {
    if (payOrder == null) {
      deliverPayResult(context, 0, "\u672a\u77e5\u9519\u8bef", "", payCallback);
      return;
    }
    if (TextUtils.isEmpty(payOrder.orderInfo)) {
      SdkLog.logInfo("\u751f\u6210\u4e8c\u7ef4\u7801\u5931\u8d25");
      deliverPayResult(context, 0, "\u751f\u6210\u4e8c\u7ef4\u7801\u5931\u8d25", "", payCallback);
      return;
    }
    this.payOrder = payOrder;
    deliverPayResult(context, 4, "\u83b7\u53d6\u4e8c\u7ef4\u7801\u4fe1\u606f\u6210\u529f", payOrder.orderInfo, payCallback);
    startStatusPolling(context, payOrder, payCallback, condition);
  }

  /**
   * 微信二维码支付
   */
  private void generateQrCode(Context context, PayOrder payOrder, PayCallback payCallback) {
    if (TextUtils.isEmpty(payOrder.orderInfo)) {
      SdkLog.logInfo("\u751f\u6210\u4e8c\u7ef4\u7801\u5931\u8d25");
      deliverPayResult(context, 0, "\u751f\u6210\u4e8c\u7ef4\u7801\u5931\u8d25", "", payCallback);
      return;
    }

    // Defaults to 200 by 200; "width" and "height" in the extra JSON override each side
    // separately, so {"width":300} gives 300 by 200, and malformed JSON keeps both defaults.
    int width = 200;
    int height = 200;

    PurchaseParams filier = payOrder.extra;
    if (filier != null) {
      String extras = filier.getExtra();
      if (!TextUtils.isEmpty(extras)) {
        try {
          JSONObject json = new JSONObject(extras);
          width = json.optInt("width", width);
          height = json.optInt("height", height);
        } catch (JSONException e) {
          // 解析失败时保持默认尺寸
        }
      }
    }
    SdkLog.logWarn("weixinQrPay : width = " + width + ",height = " + height);

    Bitmap bitmap = QrCodeGenerator.createQrCodeBitmap(payOrder.orderInfo, width, height);
    if (bitmap == null) {
      SdkLog.logInfo("\u751f\u6210\u4e8c\u7ef4\u7801\u56fe\u7247\u5931\u8d25");
      deliverPayResult(context, 0, "\u751f\u6210\u4e8c\u7ef4\u7801\u56fe\u7247\u5931\u8d25", "", payCallback);
      return;
    }
    // The order is stored only after the bitmap is made; a null bitmap ends the call with state 0.
    this.payOrder = payOrder;
    showQrCode(context, bitmap, payOrder, payCallback);
  }


  /**
   * Works from the payOrder field set by an earlier flow, so it does nothing until one has run.
   * Only WEIXINQRPAY is handled, and null arguments return without a result.
   */
  @Override
  public void startPayment(Context context, PayChannel payChannel, final PayCallback payCallback,
      Condition condition) {
    if (context == null || payChannel == null) {
      return;
    }
    if (payOrder == null) {
      return;
    }
    if (payCallback == null) {
      return;
    }
    if (payChannel == PayChannel.WEIXINQRPAY) {
      if (condition == null) { // 本地拉起微信支付二维码
        SdkLog.logDebug("weixinQrPay...");
        generateQrCode(context, payOrder, payCallback);
      } else {
        SdkLog.logDebug("weixinQrPayByCall...");
        queryQrPayInfo(context, payOrder, payCallback, condition);
      }
    }
  }

  @Override
  public void onRequest(final Context context, final PayChannel payChannel, String couponSign,
      double couponUsedFen, String fingerPrint, String ticket, String notifyUrl,
      PurchaseParams extra, final PayCallback callback, final Condition condition) {
    // The callback field is set only once the order exists; channels other than QR and H5 get no
    // result here.
    createMatrixOrder(context, payChannel, couponSign, couponUsedFen, fingerPrint, ticket,
        notifyUrl, extra, callback, new OrderCallback() {
          @Override
          public void onOrderCreated(PayOrder payOrder) {
            WeixinPayChannel.this.callback = callback;

            switch (payChannel) {
              case WEIXINQRPAY:
                if (condition == null) {// 拉起微信支付二维码
                  SdkLog.logDebug("weixinQrPay...");
                  generateQrCode(context, payOrder, callback);
                } else {
                  SdkLog.logDebug("weixinQrPayByCall...");
                  queryQrPayInfo(context, payOrder, callback, condition);
                }
                break;
              case WEIXINH5PAY:
                launchWeixinH5(context, payOrder, callback);
                break;
              default:
                break;
            }
          }
        });
  }

  @Override
  public void onResult2(Context context, ChannelListCallback channelCallback) {
    // Delivers state 1 with an empty message once; repeat calls return early.
    if (initialized) {
      return;
    }
    SdkLog.logDebug("weixin pay init callback, code:1");
    deliverInitResult(context, 1, "", null, channelCallback);
    initialized = true;
  }

  @Override
  public void onStart() {
    // Runs only while a dialog is still held, which the H5 flow leaves in place after launching
    // out.
    if (weixinDialog != null) {
      weixinDialog.dismiss();
      weixinDialog = null;
      queryMatrixOrder(payOrder, new ItemsCallback() {

        @Override
        public void onItems(List<ExtendedState> orderResEntityList) {
          SdkLog.logDebug("orderResEntityList size :" + orderResEntityList.size());
          boolean done = false;
          if (!orderResEntityList.isEmpty()) {
            for (ExtendedState order : orderResEntityList) {
              // An entry must match both orderId and appOrderId; the first match decides the
              // result.
              if (!payOrder.orderId.equals(order.orderId)
                  || !payOrder.appOrderId.equals(order.appOrderId)) {
                continue;
              }

              // 按订单状态回传支付结果
              int state = order.value;
              done = true;
              // Order state 4 maps to 1, states 3 and 2 map to 0, -1 maps to 2 and 0 maps to 3;
              // for -1 and 0 the text goes in the data argument with an empty message.
              if (4 == state) {
                deliverPayResult(context, 1, "\u652f\u4ed8\u6210\u529f", "", callback);
              } else if (3 == state) {
                deliverPayResult(context, 0, "\u652f\u4ed8\u5931\u8d25", "", callback);
              } else if (2 == state) {
                deliverPayResult(context, 0, "\u652f\u4ed8\u8d85\u65f6", "", callback);
              } else if (-1 == state) {
                deliverPayResult(context, 2, "", "\u652f\u4ed8\u7ed3\u679c\u672a\u77e5", callback);
              } else if (0 == state) {
                deliverPayResult(context, 3, "", "\u652f\u4ed8\u53d6\u6d88", callback);
              }
              break;
            }
          }

          // An empty list or no matching order delivers state 2.
          if (!done) {
            deliverPayResult(context, 2, "\u652f\u4ed8\u7ed3\u679c\u672a\u77e5", "", callback);
          }
        }
      });
    }
  }

  @Override
  public void onStop() {
    // Listeners or queries that finish after this pass a null callback.
    callback = null;
  }

}
