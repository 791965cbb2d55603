package com.obbedex.services.external.hex;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;

/**
 * 服务端下发的弹窗公告（MultiLaunchActivity type 2），data 为公告内容，id 为弹窗 id
 */
public class PopupFragment extends BaseFragment {
    private View rootView;

    public static Fragment newInstance(String data, String id) {
        Fragment popupFragment = new PopupFragment();
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        bundle.putString("id", id);
        popupFragment.setArguments(bundle);
        return popupFragment;
    }

    private void initViews() {
        TextView contentView = (TextView) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_popup_content"));
        View closeBtn = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_close_btn"));
        String content = getArguments().getString("data", "");
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        contentView.setText(Html.fromHtml(content));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBaseActivityApi().finishWithoutResult(mAc);
            }
        });
        AnalyticsEvents.reportPopupView("popup_view", getArguments().getString("id"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_popup"), container, false);
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
        initViews();
        return rootView;
    }
}
