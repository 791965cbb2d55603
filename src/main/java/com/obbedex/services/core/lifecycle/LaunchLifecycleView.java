/*
 * Opens full-screen web pages on the shared view stack taken from MuMuApiImpl. A request either
 * reloads the web view already on top of the stack or pushes a new one, passing the address and
 * the cancelable flag through the provider's arguments. The user center entry maps a short id to a
 * stored address and, once the stack is dismissed, refreshes the floating ball's user info.
 */
package com.obbedex.services.core.lifecycle;

import android.os.Bundle;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.external.hex.H5FullWebFragment;
import com.obbedex.services.external.hex.Logger2;
import com.obbedex.services.external.hex.SdkPrefs;
import com.obbedex.services.view.FloatingBallManager;

public class LaunchLifecycleView {

    public static final String PARAM_URL = "url";
    public static final String PARAM_CANCELABLE = "cancelable";

    public static void launch(String url) {
        openH5ViewInLiveStack(url, true);
    }

    public static void launch(String url, boolean cancelable) {
        openH5ViewInLiveStack(url, cancelable);
    }

    private static void openH5ViewInLiveStack(String url, boolean cancelable) {
        LifecycleViewStack stack = MuMuApiImpl.getStack();
        if (stack.getRootActivity() == null) {
            Logger2.error("LifeViewStack activity is null" + stack);
            return;
        }

        LifecycleViewProvider old = stack.getTop();
        // The top web view is reused only when it runs in stack mode; one hosted by a fragment is
        // not reused, and a new view is pushed instead.
        if (old instanceof H5FullWebFragment && old.isInLifecycleMode()) {
            H5FullWebFragment view = (H5FullWebFragment) old;
            view.reloadUrl(url);
            view.setCancelable(cancelable);
            return;
        }

        Bundle arg = new Bundle();
        arg.putString(PARAM_URL, url);
        arg.putBoolean(PARAM_CANCELABLE, cancelable);

        LifecycleViewProvider provider = new H5FullWebFragment();
        provider.setArguments(arg);
        stack.enter(provider);
    }

    public static void launchUserCenter(String id) {
        String postUrl = null;
        // An unknown id leaves postUrl null, so nothing opens; both "wallet" and "coin_recharge"
        // lead to the wallet address.
        if ("user_center".equals(id)) {
            postUrl = SdkPrefs.getEntryUrl();
        } else if ("coupon".equals(id)) {
            postUrl = SdkPrefs.getCouponUrl();
        } else if ("gift".equals(id)) {
            postUrl = SdkPrefs.getGiftUrl();
        } else if ("wallet".equals(id) || "coin_recharge".equals(id)) {
            postUrl = SdkPrefs.getWalletUrl();
       }

        if (!TextUtils.isEmpty(postUrl)) {
            LaunchLifecycleView.launch(postUrl);
            // The refresh task is queued only when a page was opened, and it runs once, when the
            // stack is next closed.
            MuMuApiImpl.getStack().runOnDismiss(new RefreshBall());
        }
    }

    private static final class RefreshBall implements Runnable {
        @Override
        public void run() {
            FloatingBallManager.getInstance().fetchUserInfo(null);
        }
    }
}
