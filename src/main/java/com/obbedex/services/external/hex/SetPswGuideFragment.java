/*
 * Guide page with three actions: back calls the activity's onBackPressed, close finishes the
 * activity unless closeWithCheckPayStatus handles it, and the set button starts the payment
 * password identify flow.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.view.NewTitleBarView;

public class SetPswGuideFragment extends BaseFragment {

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_fragment_set_psw_guide_page"), container, false);

		NewTitleBarView titleBarView = (NewTitleBarView) v.findViewById(ResourceHelper.getResId("id", "mumu_sdk_pay_psw_title_bar_view"));
		titleBarView.setBackButton(true,new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAc.onBackPressed();
			}
		});
		titleBarView.setTitle(true,getString(ResourceHelper.getResId("string", "mumu_sdk_sdk_pay_pws_verify_fail_content")));
		titleBarView.setCloseClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A true result means the pay-status check has taken over, so finish is skipped.
				if (closeWithCheckPayStatus()) {
					return;
				}
				mAc.finish();
			}
		});

		View confirmBtn = v.findViewById(ResourceHelper.getResId("id", "mumu_sdk_psw_set_btn"));
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the fragment_tag_goods_info tag and false to the identify flow as given.
				IdentifyFragment.startPayPswIdentify(mAc, "fragment_tag_goods_info", false);
			}
		});
		return v;
	}

	public static SetPswGuideFragment newInstance() {
		return new SetPswGuideFragment();
	}
}
