/*
 * Shows the signed-in account's current mobile number and a button that leads to the phone-binding
 * flow. onCreateView inflates the layout, wires up the title bar and button in initViews, then
 * calls LegacySdkApi.clearUser with the binding-page label. The number that is displayed and the
 * number reported on click both come from the sub-account of the current uid, which is looked up
 * once when the views are set up.
 */
package com.obbedex.services.external.hex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;

public class ChangeMobileFragment extends BaseFragment {
    private void initViews(View view) {
        TitleBarView title = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view"));
        // Back returns to the previous fragment, while close finishes the whole host activity mAc.
        title.showBackTitleNew(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChangeMobileFragment.this.back();
                    }
                },
                getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_account_mobile")));
        title.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAc.finish();
            }
        });

        //初始化手机号
        final UserInfo2 userInfo = UserSessionManager.getInstance().getSubAccountByUid(UserSessionManager.getInstance().getUid());
        // When no sub-account is found, the text view keeps whatever text the layout gives it.
        if (userInfo != null) {
            String mobile = userInfo.getMobile();
            TextView currentMobileView = (TextView) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_current_mobile"));
            currentMobileView.setText(mobile);
        }

        MuMuLoadingButton nextView = (MuMuLoadingButton) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button"));
        nextView.setText(ResourceHelper.getResId("string", "mumu_sdk_user_center_go_to_change_phone"));
        //跳转修改手机号页面
        nextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the page and action labels before the report is sent and the bind-phone
                // flow starts on the host activity.
                LegacySdkApi.saveCredentials("手机号码", "手机号码-更改手机号码");
                if (userInfo != null) {
                    EventReporter.reportMobile(userInfo.getMobile());
                }
                IdentifyFragment.startBindPhone(mAc);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_uc_account_mobile"), container,
                false);
        // initViews needs the inflated view to find the title bar, number field and button.
        this.initViews(view);
        LegacySdkApi.clearUser("手机号码绑定");
        return view;
    }
}
