/*
 * Opens web pages in H5LaunchActivity. The static helpers build an explicit Intent with a
 * launch_type extra, and handleIntent reads it back. It shows an H5FullWebFragment for a direct
 * URL (type 0) or a named action (type 3), and finishes the activity for anything else. Named
 * actions resolve to URLs stored in SdkPrefs.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obbedex.services.view.FloatingBallManager;

public class H5LaunchHandler extends BaseActivityApi {
    public H5LaunchHandler(Activity activity) {
        super(activity);
    }

    /**
     * Starts a type 3 launch. The action name is not checked here, so an unknown one reaches
     * handleLaunchAction and closes the activity. overridePendingTransition(0, 0) suppresses the
     * window animation for the switch.
     */
    public static void launchH5Action(Activity context, String launchAction) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, "com.obbedex.services.activity.H5LaunchActivity"));
        intent.putExtra("launch_type", 3);
        intent.putExtra("launch_action", launchAction);
        context.startActivity(intent);
        context.overridePendingTransition(0, 0);
    }

    /**
     * Returns without starting anything for a null or empty URL.
     */
    public static void launchH5Url(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, "com.obbedex.services.activity.H5LaunchActivity"));
        intent.putExtra("launch_type", 0);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, Activity activity) {
        super.onCreate(savedInstanceState, activity);
        entryAnimated = true;
        WebViewPool.initDelayed(activity, 0L);
    }

    @Override
    public void handleIntent(Intent intent, Activity activit) {
        boolean cancel_b;
        int launch_type = intent.getIntExtra("launch_type", 0);
        String url = intent.getStringExtra("url");
        // cancelable defaults to true when the extra is absent; neither helper here sets it.
        cancel_b = intent.getBooleanExtra("cancelable", true);
        switch (launch_type) {
            case 0:
                if (url == null || TextUtils.isEmpty(url)) {
                    finishActivityNow(activit);
                    return;
                }
                Fragment fragment = H5FullWebFragment.createFragment(url, cancel_b);
                replaceFragment(fragment, activit);
                return;
            case 3:
                handleLaunchAction(intent, activit);
                return;
            default:
                finishActivityNow(activit);
                return;
        }
    }

    private void handleLaunchAction(Intent intent, Activity activity) {
        String launchAction = intent.getStringExtra("launch_action");
        String finalUrl = null;
        boolean shouldLaunch = false;
        // wallet and coin_recharge both open the wallet URL. Any other action, or a null one,
        // finishes the activity before a fragment is added.
        if ("user_center".equals(launchAction)) {
            finalUrl = SdkPrefs.getEntryUrl();
            shouldLaunch = true;
        } else if ("coupon".equals(launchAction)) {
            finalUrl = SdkPrefs.getCouponUrl();
            shouldLaunch = true;
        } else if ("gift".equals(launchAction)) {
            finalUrl = SdkPrefs.getGiftUrl();
            shouldLaunch = true;
        } else if ("wallet".equals(launchAction) || "coin_recharge".equals(launchAction)) {
            finalUrl = SdkPrefs.getWalletUrl();
            shouldLaunch = true;
        }
        if (shouldLaunch) {
            Fragment fragment = H5FullWebFragment.createFragment(finalUrl);
            replaceFragment(fragment, activity);
        } else {
            finishActivityNow(activity);
            return;
        }
        // Reached only when a fragment was shown. The user info fetch is handed to
        // addPendingRunnable rather than run directly.
        addPendingRunnable(new Runnable() {
            @Override
            public void run() {
                FloatingBallManager.getInstance().fetchUserInfo(null);
            }
        });
    }
}
