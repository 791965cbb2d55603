/*
 * Shows the user id assigned after sign-up, lets the user copy it to the clipboard and offers
 * one-key login using the LoginResponse from the arguments. The root view is inflated once and
 * reused: later onCreateView calls detach it from its old parent and return it. Back and the title
 * back button pop the sign-up page and return to sign-in, while close cancels login and finishes
 * the activity. bindType only selects extra analytics events.
 */
package com.obbedex.services.external.hex;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.util.ApiResponseCallback;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.TitleBarView;

public class UserIdFragment extends BaseFragment implements FragmentBackHandler {

    /**
     * Kept across view recreation and returned again by later onCreateView calls.
     */
    protected View mRootView;
    private MuMuLoadingButton mUCImageInputButton;
    /**
     * -1 when no bind_type is given. Value 4 adds the success and failure analytics events.
     */
    private int bindType = -1;

    /**
     * Runs on a new background thread. onFinish is given the stored response directly, with no new
     * request, and the handleVerify, onSuccess and onError hooks below decide the outcome.
     */
    private void startOneKeyLogin(final LoginResponse loginEnvelope) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                new ApiResponseCallback<LoginResponse>(mAc) {
                    @Override
                    protected String handleVerify(LoginResponse response) {
                        LoginInfo loginInfo = UserSessionManager.getInstance().getValidLogin();
                        // Empty when there is no valid login or no bound mobile number.
                        String mobile = "";
                        if (loginInfo != null && loginInfo.isBindMobile())
                            mobile = loginInfo.getMobile();
                        return LoginHelper.handleVerifyResult(getActivity(), mobile, response);
                    }

                    @Override
                    public void onSuccess(LoginResponse loginEnvelope) {
                        String mobile = "";
                        LoginInfo loginInfo = UserSessionManager.getInstance().getValidLogin();
                        if (loginInfo != null && loginInfo.isBindMobile())
                            mobile = loginInfo.getMobile();
                        // On success, the entry URLs are cached and the device login is reported
                        // before the result is delivered through LoginHelper.
                        SdkPrefs.cacheEntryAndOtherUrls(loginEnvelope);
                        AnalyticsEvents.reportAccountDevice(loginEnvelope.gameUid, "login_success_sign");
                        // bind type 4: WeChat
                        if (bindType == 4)
                            AnalyticsEvents.trackEvent("login_wechat_success");
                        LoginHelper.notifyLoginResult(mAc, mobile, loginEnvelope);
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (bindType == 4)
                            AnalyticsEvents.trackEvent("login_wechat_fail");
                        // The error message from the callback is shown as a toast.
                        Toaster.show(getActivity(), msg);
                    }
                }.onFinish(loginEnvelope);
            }
        }.start();
    }


    /**
     * Pops SignUpQuicklyFragment and everything above it, then pops down to SignInUpFragment.
     * Nothing happens when the activity API is null.
     */
    private void goToSignIn() {
        BaseActivityApi activityIntf = getBaseActivityApi();
        if (activityIntf != null) {
            activityIntf.popBackStackInclusive("SignUpQuicklyFragment", mAc);
            activityIntf.popBackStackTo("SignInUpFragment", mAc);
        }
    }

    @Override
    public boolean onBackPressed() {
        goToSignIn();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call builds the view and wires its listeners, and later calls only reattach
        // mRootView.
        if (mRootView == null) {
            mRootView = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_user_id"), container, false);
            TitleBarView titleBarView = (TitleBarView) mRootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title_bar_view"));
            titleBarView.showBackTitleNew(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToSignIn();
                }
            }, getString(ResourceHelper.getResId("string", "mumu_sdk_sign_up_success")));

            titleBarView.setCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivityApi activityIntf = getBaseActivityApi();
                    if (activityIntf != null) {
                        activityIntf.loginCancel(getString(ResourceHelper.getResId("string", "mumu_sdk_login_cancel")), mAc);
                    }
                    // The activity is finished even when the activity API is null.
                    mAc.finish();
                }
            });

            // A feature flag can hide the close button so login cannot be dismissed from here.
            if (ClientFeatureFlags.isLoginCloseDisabled()) {
                titleBarView.hideCloseButton();
            }

            TextView userIdText = (TextView) mRootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_user_id"));

            LoginResponse loginEnvelope = null;
            int userId = 0;
            final String userIdString;
            Bundle bundle = getArguments();
            // Without arguments, userId stays 0, the envelope stays null and bindType stays -1.
            if (bundle != null) {
                loginEnvelope = (LoginResponse) bundle.getSerializable("login_envelope");
                userId = bundle.getInt("user_id");
                bindType = bundle.getInt("bind_type", -1);
            }
            // The id text and copy action are set only when a login envelope is present. For
            // example, user_id 1024 shows the prefix string followed by "1024" and copies "1024"
            // with the label ID.
            if (loginEnvelope != null) {
                userIdString = Integer.toString(userId);
                userIdText.setText(getString(ResourceHelper.getResId("string", "mumu_sdk_user_id_is")) + userIdString);
                mRootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_copy_view")).setOnClickListener(new View.OnClickListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onClick(View v) {
                        ClipboardManager cmb = (ClipboardManager) (mAc.getSystemService(Context.CLIPBOARD_SERVICE));
                        ClipData clip = ClipData.newPlainText("ID", userIdString);
                        cmb.setPrimaryClip(clip);
                        Toaster.showResource(ResourceHelper.getResId("string", "mumu_sdk_copy_user_id_success"));
                    }
                });
            }

            mUCImageInputButton = (MuMuLoadingButton) mRootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_input_button"));
            mUCImageInputButton.setText(ResourceHelper.getResId("string", "mumu_sdk_one_key_login"));

            // The one-key button does nothing when no envelope was passed.
            final LoginResponse finalLoginEnvelope = loginEnvelope;
            mUCImageInputButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (finalLoginEnvelope != null) {
                        startOneKeyLogin(finalLoginEnvelope);
                    }
                }
            });

        } else {
            // A View can have only one parent, so the reused root is detached from its previous
            // container before being returned.
            ViewGroup parent = (ViewGroup) mRootView.getParent();
            if (parent != null) {
                // endViewTransition ends any pending removal on the old parent so that removeView
                // detaches the view fully.
                parent.endViewTransition(mRootView);
                parent.removeView(mRootView);
            }
        }
        return mRootView;
    }
}
