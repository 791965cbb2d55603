/*
 * Shows a retention dialog when the user is about to leave a payment, and lets them either give up
 * the payment or go back to it. onCreateView must run readArguments, bindViews and bindEnvelope in
 * that order, because bindEnvelope reads the views and the envelope field that the first two set.
 * The close button and the back key lead to cancelPayment, as does retention info that is missing
 * or does not need retention. That path reports a cancelled result through the activity API. The
 * confirm button applies the retention to the current pay data and replaces this fragment with one
 * rebuilt from the class name stored in "from", falling back to cancelPayment when no route
 * matches.
 */
package com.obbedex.services.external.hex;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.view.pay.PayRetentionNewCouponLayout;
import com.obbedex.services.view.pay.PayRetentionOldCouponLayout;
import com.obbedex.services.view.pay.PayRetentionTimeLayout;

import java.io.Serializable;

public class PayRetentionFragment extends BaseFragment implements FragmentBackHandler {
   private String from;
   private PayRetentionNewCouponLayout newCouponLayout;
   private RetentionInfo envelope;
   private LoginInfo loginInfo;
   private PayRetentionOldCouponLayout oldCouponLayout;
   private TextView titleView;
   private PayRetentionTimeLayout timeLayout;
   private int payType, payPrice;

   /**
    * Arguments are attached only when retentionInfo is non-null. Without them readArguments leaves
    * envelope null, so bindEnvelope cancels the payment as soon as the view is created. The
    * listener removed here is matched by registerCallback in cancelPayment and unregisterCallback
    * in confirmPayment.
    */
   public static PayRetentionFragment newInstance(RetentionInfo retentionInfo, LoginInfo loginInfo, int payType, int payPrice, String from) {
      PayRetentionFragment fragment = new PayRetentionFragment();
      if (retentionInfo != null) {
         Bundle args = new Bundle();
         args.putSerializable("pay_retention_envelope", retentionInfo);
         args.putSerializable("extra_login_info", loginInfo);
         args.putInt("PAY_TYPE", payType);
         args.putInt("pay_price_int", payPrice);
         args.putString(BaseFragment.EXTRA_FROM, from);
         fragment.setArguments(args);
         LegacySdkApi.removeListener(retentionInfo);
      }

      return fragment;
   }

   /**
    * Sends the same RetentionInfo to every layout that bindViews found, and each layout renders
    * its own part. A layout that is missing from the inflated view is simply skipped.
    */
   private void bindEnvelope(RetentionInfo retentionInfo) {
      if (retentionInfo == null || !retentionInfo.needPayRetention()) {
         this.cancelPayment();
         return;
      }

      if (this.oldCouponLayout != null) {
         this.oldCouponLayout.setRetentionData(retentionInfo);
      }

      if (this.newCouponLayout != null) {
         this.newCouponLayout.setRetentionData(retentionInfo);
      }

      if (this.timeLayout != null) {
         this.timeLayout.setRetentionData(retentionInfo);
      }

      // The title comes from buildRetentionTitle, so a server-provided title takes priority over
      // the built-in per-type text.
      if (this.titleView != null && retentionInfo != null) {
         String title = buildRetentionTitle(retentionInfo);
         this.titleView.setText(title);
      }

   }

   /**
    * Returns a non-empty retentionTitle as it is; otherwise it picks a fixed text by
    * retentionType. For example, a new-coupon type whose couponInfo gives a discount of 8.5 yields
    * "恭喜您获得8.5折优惠券". A type matching none of the three constants returns null.
    */
   private static String buildRetentionTitle(RetentionInfo retentionInfo) {
      if (retentionInfo == null) {
         return "";
      } else if (retentionInfo.retentionTitle != null && !retentionInfo.retentionTitle.isEmpty()) {
         return retentionInfo.retentionTitle;
      } else {
         String title = null;
         if (retentionInfo.retentionType == RetentionInfo.RETENTION_TYPE_OLD_COUPON) {
            title = "账号内原有限时代金券优惠";
         } else if (retentionInfo.retentionType == RetentionInfo.RETENTION_TYPE_NEW_COUPON) {
            if (retentionInfo.couponInfo != null) {
               title = "恭喜您获得" + retentionInfo.couponInfo.getDiscountFloat() + "折优惠券";
            } else {
               title = "恭喜您获得折扣优惠券";
            }
         } else if (retentionInfo.retentionType == RetentionInfo.RETENTION_TYPE_TIME) {
            title = "确定要放弃限时优惠吗？";
         }

         return title;
      }
   }

   /**
    * When mAc is null the method returns before reporting anything, so no cancel result or
    * analytics event is sent in that case. Any exception is printed and swallowed.
    */
   private void cancelPayment() {
      try {
         // activityApi is fetched before the mAc check and is used later to report the CANCELED
         // result.
         BaseActivityApi activityApi = this.getBaseActivityApi();
         if (this.mAc == null) {
            return;
         }

         PayContext payData = this.getPayData();
         if (payData != null) {
            // Coupons are submitted only when a pay parameter exists. resetInProgress still runs
            // whenever pay data exists, whether or not coupons were submitted.
            if (this.getPayParam() != null) {
               PaymentUtils.submitCoupons(this.mAc, this.payType, payData);
            }

            payData.resetInProgress();
         }

         activityApi.handlePayResult(PayResult.CANCELED, this.mAc);
         AnalyticsEvents.trackEvent("payment_cancel");
         LegacySdkApi.registerCallback(this.envelope);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Needs mAc and pay data whose order is still valid; otherwise it cancels. The retention is
    * applied to the pay data before any routing happens. Routes by the origin class name:
    * GoodsInfoFragment and SdkCoinPayFragment are rebuilt from loginInfo and payType.
    * PayQrCodeFragment and CloudPhonePayFragment are rebuilt with the pay method converted by
    * Const.toLocalChannel, or replaced by GoodsInfoFragment when no pay method is set. Any other
    * value of from, including null, cancels the payment.
    */
   private void confirmPayment() {
      BaseActivityApi activityApi = this.getBaseActivityApi();

      try {
         if (this.mAc != null) {
            PayContext payData = this.getPayData();
            if (payData != null && payData.isOrderValid()) {
               payData.handleRetention(this.envelope);
               String source = this.from;
               BaseFragment nextFragment;
               if (source != null && source.equals(GoodsInfoFragment.class.getName())) {
                  nextFragment = GoodsInfoFragment.newInstance(this.loginInfo, this.payType);
                  activityApi.replaceFragment(nextFragment, this.mAc);
               } else {
                  source = this.from;
                  if (source != null && source.equals(PayQrCodeFragment.class.getName())) {
                     // The pay method must be converted to the local channel type before it can be
                     // passed to the QR-code fragment's factory.
                     PayChannel payMethod = payData.payMethod;
                     if (payMethod != null) {
                        Const.PayChannel localChannel = Const.toLocalChannel(payMethod);
                        nextFragment = PayQrCodeFragment.newInstance(this.loginInfo, localChannel, this.payType, this.payPrice);
                     } else {
                        nextFragment = GoodsInfoFragment.newInstance(this.loginInfo, this.payType);
                     }

                     activityApi.replaceFragment(nextFragment, this.mAc);
                  } else {
                     source = this.from;
                     if (source != null && source.equals(CloudPhonePayFragment.class.getName())) {
                        PayChannel payMethod = payData.payMethod;
                        if (payMethod != null) {
                           Const.PayChannel localChannel = Const.toLocalChannel(payMethod);
                           nextFragment = CloudPhonePayFragment.newInstance(this.loginInfo, localChannel, this.payType, this.payPrice);
                        } else {
                           nextFragment = GoodsInfoFragment.newInstance(this.loginInfo, this.payType);
                        }

                        activityApi.replaceFragment(nextFragment, this.mAc);
                     } else {
                        source = this.from;
                        if (source != null && source.equals(SdkCoinPayFragment.class.getName())) {
                           nextFragment = SdkCoinPayFragment.newInstance(this.loginInfo, this.payType);
                           activityApi.replaceFragment(nextFragment, this.mAc);
                        } else {
                           this.cancelPayment();
                        }
                     }
                  }
               }
            } else {
               this.cancelPayment();
            }
         } else {
            this.cancelPayment();
         }

         // Runs after every branch that did not throw, including the branches that cancel.
         LegacySdkApi.unregisterCallback(this.envelope);
      } catch (Exception e) {
         e.printStackTrace();
         this.cancelPayment();
      }

   }

   /**
    * When no arguments exist every field keeps its default: null references and zero ints.
    * loginInfo falls back to the session's current valid login. payType defaults to 1 and payPrice
    * defaults to 0 when their keys are absent.
    */
   private void readArguments() {
      Bundle args = this.getArguments();
      if (args != null) {
         Serializable serializable = args.getSerializable("pay_retention_envelope");
         if (serializable instanceof RetentionInfo) {
            this.envelope = (RetentionInfo)serializable;
         }

         serializable = args.getSerializable("extra_login_info");
         if (serializable instanceof LoginInfo) {
            this.loginInfo = (LoginInfo)serializable;
         } else {
            this.loginInfo = UserSessionManager.getInstance().getValidLogin();
         }

         this.payType = args.getInt("PAY_TYPE", 1);
         this.payPrice = args.getInt("pay_price_int");
         this.from = args.getString(BaseFragment.EXTRA_FROM);
      }

   }

   /**
    * View ids are looked up by resource name at runtime. A name that is not found leaves the
    * matching field null, which bindEnvelope checks before using it.
    */
   private void bindViews(View root) {
      if (root != null) {
         this.titleView = (TextView)root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_retention_title"));
         this.oldCouponLayout = (PayRetentionOldCouponLayout)root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_retention_old_coupon_layout"));
         this.newCouponLayout = (PayRetentionNewCouponLayout)root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_retention_new_coupon_layout"));
         this.timeLayout = (PayRetentionTimeLayout)root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_retention_time_layout"));
         View button = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_retention_close_btn"));
         if (button != null) {
            button.setOnClickListener(new android.view.View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  PayRetentionFragment.this.cancelPayment();
               }
            });
         }

         button = root.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_retention_confirm_btn"));
         if (button != null) {
            button.setOnClickListener(new android.view.View.OnClickListener() {
               @Override
               public void onClick(View view) {
                  PayRetentionFragment.this.confirmPayment();
               }
            });
         }
      }

   }

   /**
    * Always consumes the back key by returning true, so leaving this dialog with the back key
    * always goes through cancelPayment.
    */
   @Override
   public boolean onBackPressed() {
      this.cancelPayment();
      return true;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_fragment_pay_retention"), container, false);
      // Resizing needs the host activity, so it is skipped when mAc is null.
      if (this.mAc != null) {
         Resources resources = this.getResources();
         int width = resources.getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_new_px_pay_retention_width"));
         int height = this.getResources().getDimensionPixelSize(ResourceHelper.getResId("dimen", "mumu_sdk_new_px_pay_retention_height"));
         this.resizeFragmentContainer(width, height);
      }

      this.readArguments();
      if (view != null) {
         this.bindViews(view);
      }

      this.bindEnvelope(this.envelope);
      return view;
   }
}
