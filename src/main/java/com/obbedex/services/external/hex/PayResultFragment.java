/*
 * Shows the payment result screen and, when the buyer has no payment password yet, offers a button
 * to set one up. `newInstance` puts the flag into the fragment arguments. `onCreateView` inflates
 * the layout, reads the flag back and only then wires the views, so `readArguments` must run
 * before `initViews`.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.view.NewTitleBarView;

public class PayResultFragment extends BaseFragment {

   /**
    * Stays false when no arguments were supplied, which shows the password prompt.
    */
   private boolean hasSetPayPsw = false;

   private void initViews(View container) {
	      // A null view means there is nothing to wire.
	      if(container == null) {
	         return;
	      }
	      
	      NewTitleBarView titleBarView = (NewTitleBarView)container.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view"));
	      View setPswButton = container.findViewById(ResourceHelper.getResId("id", "mumu_sdk_psw_set_btn"));
	      View resetPswGuideLayout = container.findViewById(ResourceHelper.getResId("id", "mumu_sdk_recharge_psw_guide_layout"));
	      View resetPswButton = container.findViewById(ResourceHelper.getResId("id", "mumu_sdk_chage_pws_btn"));
	     
	      titleBarView.setCloseClickListener(new View.OnClickListener() {
	             public void onClick(View v) {
	                // A true result from `closeWithCheckPayStatus` means the close was already
	                // handled, so `close()` is skipped.
	                if(PayResultFragment.this.closeWithCheckPayStatus()) {
	                   return;
	                }
	                PayResultFragment.this.close();
	             }
	          });
	      // 8 and 0 are `View.GONE` and `View.VISIBLE`: when a password is already set, both the
	      // set button and the guide layout are hidden.
	      setPswButton.setVisibility(this.hasSetPayPsw?8:0);
	      resetPswGuideLayout.setVisibility(this.hasSetPayPsw?8:0);
	      // Click listeners are attached only while the prompt is visible.
	      if(!this.hasSetPayPsw) {
	         setPswButton.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                   IdentifyFragment.startPayPswIdentify(PayResultFragment.this.mAc, "fragment_tag_goods_info", false);
	                }
	             });
	         resetPswButton.setOnClickListener(new View.OnClickListener() {
	                public void onClick(View v) {
	                   // Ends the payment with `PayResult.SUCCESS` instead of starting password
	                   // setup.
	                   PayResultFragment.this.closePay(PayResult.SUCCESS);
	                }
	             });
	      }

	   }

	   private void readArguments() {
	      Bundle bundle = this.getArguments();
	      if(bundle != null) {
	         // `getBoolean` returns false when the key is absent.
	         this.hasSetPayPsw = bundle.getBoolean("extra_has_set_pay_psw");
	      }
	   }

	   public static PayResultFragment newInstance(boolean hasSetPayPsw) {
	      PayResultFragment fragment = new PayResultFragment();
	      Bundle bundle = new Bundle();
	      bundle.putBoolean("extra_has_set_pay_psw", hasSetPayPsw);
	      fragment.setArguments(bundle);
	      return fragment;
	   }

	   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
	      View view = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_fragment_pay_result_by_sdk_coin"), container, false);
	      this.readArguments();
	      this.initViews(view);
	      return view;
	   }
}
