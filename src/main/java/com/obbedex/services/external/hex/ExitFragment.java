/*
 * Shows the exit-game screen and reports the player's choice to the SDK handler. Confirming calls
 * onQuit(true), while the cancel button and the title bar close icon both call onQuit(false);
 * either way the hosting activity is then closed through its navigator page when one is
 * registered. onCreateView also starts loading an exit ad: a user with a stored token gets the
 * first ad from fetchConfig, and every other outcome shows the bundled default image.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.util.ApiResponseCallback;
import com.obbedex.services.view.TitleBarView;

/**
 * 退出游戏fragment
 */

public class ExitFragment extends Fragment {
    /**
     * Assigned in onCreateView before loadQuitAd runs, which all the ad callbacks rely on.
     */
    private ImageView adImage;

    /**
     * Path for the cancel button and the close icon; it passes false to onQuit before closing.
     */
    private void quitGame() {
        MuMuApiImpl.getInstance().getHandler().onQuit(false);
        finishActivity();
    }

    /**
     * Uses finishWithoutResult on the page NavigatorManager maps to this activity, and falls back
     * to a plain finish when no page is found.
     */
    private void finishActivity() {
        Activity activity = getActivity();
        BaseActivityApi activityApi = NavigatorManager.getInstance().findPageByActivity(activity);
        if (activityApi != null) {
            activityApi.finishWithoutResult(activity);
        } else {
            activity.finish();
        }
    }

    private void loadQuitAd() {
        // The fragment may already be detached; nothing is loaded then.
        if (getActivity() == null) {
            return;
        }
        LoginInfo loginInfo = UserSessionManager.getInstance().getValidLogin();

        // Without a stored login carrying a token, the config request is skipped and the default
        // image is shown.
        if (loginInfo == null || TextUtils.isEmpty(loginInfo.getToken())) {
            showDefaultAd();
            return;
        }
        AccountApi.getInstance().fetchConfig(new ApiResponseCallback<AdsResult>(getActivity()) {

            @Override
            public void onSuccess(AdsResult adsResult) {
                // The response may arrive after the activity has closed; the views are left alone
                // then.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (adsResult == null || adsResult.getAds() == null || adsResult.getAds().isEmpty()) {
                    showDefaultAd();
                } else {
                    // Only the first ad is used; tapping it opens its URL through an ACTION_VIEW
                    // intent in a new task, and a failed launch is logged rather than thrown.
                    final AdsResult.Ad ad = adsResult.getAds().get(0);
                    adImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(ad.getUrl()));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } catch (Exception e) {
                                Logger2.logException(e);
                            }
                        }
                    });
                    ImageLoader.ImageOptions options = new ImageLoader.ImageOptions();
                    options.setScaleToSize(true);
                    // The image is requested scaled to the view's measured size at the time the
                    // config response arrives.
                    options.setSize(adImage.getMeasuredWidth(), adImage.getMeasuredHeight());
                    new ImageLoader(getActivity()).loadWithCallback(ad.getImage(), new ImageLoader.ImageLoadCallback() {
                        @Override
                        public void onFail() {
                            // A failed image download falls back to the default picture so the
                            // slot still shows something.
                            showDefaultAd();
                        }

                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            adImage.setImageBitmap(bitmap);
                        }
                    }, options);
                }
            }

            @Override
            public void onError(int code, String message) {
                // Same liveness check as onSuccess; a failed config request then shows the default
                // ad.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                showDefaultAd();
            }
        });
    }

    public static ExitFragment newInstance() {
        return new ExitFragment();
    }

    /**
     * Passes true to onQuit, marking an actual quit, then closes the activity.
     */
    private void confirmQuit() {
        MuMuApiImpl.getInstance().getHandler().onQuit(true);
        finishActivity();
    }

    private void showDefaultAd() {
        adImage.setImageResource(ResourceHelper.getResId("drawable", "mumu_sdk_default_quit_ad_img"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_quit"), container, false);

        TitleBarView titleBarView = (TitleBarView) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_feedback_title_bar_view"));
        titleBarView.showIconTitle(ResourceHelper.getResId("drawable", "mumu_sdk_icon_quit"), getString(ResourceHelper.getResId("string", "mumu_sdk_exit_game")));
        titleBarView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitGame();
            }
        });
        adImage = (ImageView) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_exit_img"));
        View btnConfirm = view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_exit_confirm"));
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmQuit();
            }
        });

        view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_exit_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitGame();
            }
        });
        // Runs after adImage is assigned, since every ad path writes to it.
        loadQuitAd();
        return view;
    }
}
