/*
 * Shows an HTML warning that can scroll, with close and confirm buttons that behave the same way.
 * newInstance packs the text and a logout flag into the arguments. When the flag is set, either
 * button first marks the stored login invalid and queues logout cleanup. The button then finishes
 * the host activity without a result.
 */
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
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.view.FloatingBallManager;

/**
 * mumu_sdk_child_defend_warning
 *
 */
public class WarningFragment extends BaseFragment implements FragmentBackHandler {
    private View rootView;

    /**
     * Build instances through this factory: initViews reads both argument keys and unboxes
     * need_logout, so a missing flag would throw.
     */
    public static Fragment newInstance(String warningContent, boolean needLogout) {
        Fragment warningFragment = new WarningFragment();
        Bundle bundle = new Bundle();
        bundle.putString("warning_content", warningContent);
        bundle.putBoolean("need_logout",needLogout);
        warningFragment.setArguments(bundle);
        return warningFragment;
    }

    private void initViews() {
        // Views and the layout are resolved by resource name at run time through ResourceHelper.
        TextView warningContentView = (TextView) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_warning_content"));
        View closeBtn = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_close_btn"));
        View confirmBtn = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_warning_btn"));
        String content = (String) getArguments().get("warning_content");
        final boolean needLogout = (Boolean) getArguments().get("need_logout");
        warningContentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        warningContentView.setText(Html.fromHtml(content));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(needLogout){
                    logout();
                }
                // logout runs first, so its cleanup runnable is queued before the activity is
                // finished.
                getBaseActivityApi().finishWithoutResult(mAc);
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(needLogout){
                    logout();
                }
                getBaseActivityApi().finishWithoutResult(mAc);
            }
        });
    }

    /**
     * Saves the current login as logged out and flushes pending events. The wider cleanup is
     * queued as a pending runnable on the base activity API.
     */
    private void logout(){
        LoginInfo info = UserSessionManager.getInstance().getValidLogin();
        // With no valid login nothing is stored, but the cleanup below is still queued.
        if (info != null) {
            info.setLogin(false);
            EventReporter.flush();
            UserSessionManager.getInstance().storeLogin(info);
        }

        Logger2.logDebug("[app <-- sdk] gameInfo");
        BaseActivityApi baseActivityApi = getBaseActivityApi();
        // If no base activity API is available, no cleanup is queued at all.
        if (baseActivityApi != null) {
            baseActivityApi.addPendingRunnable(new Runnable() {
                @Override
                public void run() {
                    // Closes the H5 launch activity, hides the floating ball, calls the handler's
                    // onLogout with 202 and destroys the app context.
                    ActivityCollector.finishActivityByName("com.obbedex.services.activity.H5LaunchActivity");
                    FloatingBallManager.getInstance().hide();
                    MuMuApiImpl.getInstance().getHandler().onLogout(202);
                    AppContextHolder.getInstance().destroy(false);
                }
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across recreation. A reused view is first detached from its old parent,
        // ending any pending transition, so it can be returned for the new container.
        if (rootView == null) {
            rootView = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_child_defend_warning_layout")
                    , container, false);
        } else{
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if(parent != null){
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }

        }
        initViews();
        return rootView;
    }
}
