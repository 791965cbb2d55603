/*
 * Shows the page at the "url" argument in an embedded web view, with a spinner and a title set
 * when each page starts. When the entry URL fails to load, a refresh panel takes the web view's
 * place. onCreateView reuses the view it inflated, wires the back, close and refresh buttons,
 * installs a delegate on WebViewEx and then calls loadPage. Back moves through web history unless
 * the refresh panel is showing or no history remains; in those cases the activity finishes without
 * a result.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.view.webview.WebViewEx;

/**
 * 内嵌web页面
 */
public class WebPageFragment extends BaseFragment implements FragmentBackHandler {
    /**
     * Read from the arguments on each onCreateView call, with "" as the default; refresh reloads
     * it, and the error and finish callbacks compare against it.
     */
    private String url;
    /**
     * Kept across onCreateView calls so the web view survives; a reused view is first detached
     * from its old parent.
     */
    private View rootView;
    private WebViewEx webView;
    private ImageView loadingView;
    private TextView titleView;

    /**
     * Visible only after the entry URL fails; while it is showing, back closes the screen instead
     * of going back in web history.
     */
    private View refreshContainer;

    /**
     * Also used by the refresh button. History is cleared first so a reload starts with an empty
     * back stack, and the refresh panel is hidden so the web view shows again.
     */
    private void loadPage(String url) {
        this.webView.clearHistory();
        this.webView.loadUrl(url);
        this.showLoading();
        this.refreshContainer.setVisibility(View.GONE);
        this.webView.setVisibility(View.VISIBLE);
    }

    /**
     * onCreateView reads the "url" key from this bundle.
     */
    public static Fragment newInstance(String url) {
        Fragment fragment = new WebPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Does nothing until onCreateView has found the spinner view.
     */
    private void hideLoading() {
        if (this.loadingView == null) {
            return;
        }

        this.loadingView.clearAnimation();
        this.loadingView.setVisibility(View.GONE);
    }

    /**
     * Needs an activity to load the rotate animation, so without one the spinner stays hidden; the
     * linear interpolator keeps the rotation at a constant speed.
     */
    private void showLoading() {
        Activity activity = this.getActivityContext();
        if (activity != null) {
            if (this.loadingView != null) {
                Animation animation = AnimationUtils.loadAnimation(activity, ResourceHelper.getResId("anim", "mumu_sdk_rotate"));
                animation.setInterpolator(new LinearInterpolator());
                this.loadingView.setVisibility(View.VISIBLE);
                this.loadingView.startAnimation(animation);
            }

        }
    }

    /**
     * 结束
     */
    public void dismiss() {
        // Finishes the host activity without a result when a BaseActivityApi is available, and
        // otherwise does nothing.
        BaseActivityApi baseActivityApi = this.getBaseActivityApi();
        if (baseActivityApi != null) {
            baseActivityApi.finishWithoutResult(this.mAc);
        }
    }

    public boolean onBackPressed() {

        // The web view is hidden while the refresh panel shows, so its history is ignored at that
        // point.
        if (this.refreshContainer.getVisibility() != View.VISIBLE && this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            this.dismiss();
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView == null) {
            this.rootView = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_fragment_h5"), container, false);
        } else {
            // A retained view has to leave its old parent before it is returned again;
            // endViewTransition first ends any removal transition still running on it.
            ViewGroup parent = (ViewGroup) this.rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(this.rootView);
                parent.removeView(this.rootView);
            }
        }
        // Falls back to "", so the equals checks in the delegate never compare against null.
        this.url = this.getArguments().getString("url", "");

        Logger2.log(new Object[]{"WebView-h5:" + this.url});

        this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_back_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebPageFragment.this.onBackPressed();
            }
        });
        this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_h5_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebPageFragment.this.dismiss();
            }
        });
        this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_refresh_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                WebPageFragment.this.loadPage(WebPageFragment.this.url);
            }
        });

        this.loadingView = (ImageView) this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_h5_loading"));
        this.titleView = (TextView) this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title"));
        this.webView = (WebViewEx) this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_webverify_webview"));
        this.refreshContainer = this.rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_refresh_container"));
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        this.webView.setDelegate(new DefaultJsCallbacks() {
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // Only a failure on the entry URL itself with an http-prefixed address swaps in
                // the refresh panel; errors on other URLs leave the page as it is. 0 and 8 are
                // View.VISIBLE and View.GONE.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http") && failingUrl.equals(WebPageFragment.this.url)) {
                    WebPageFragment.this.refreshContainer.setVisibility(0);
                    WebPageFragment.this.refreshContainer.bringToFront();
                    WebPageFragment.this.webView.setVisibility(8);
                }
            }

            @Override
            public boolean shouldOverrideUrl(WebView webView, String url) {
                return false;
            }

            @Override
            public void onPageStarted(WebView webView, String title) {
                WebPageFragment.this.titleView.setText(title);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // Clearing history when the entry URL finishes makes it the first entry of the
                // back stack, so back from there closes the screen.
                if (!TextUtils.isEmpty(url) && url.equals(WebPageFragment.this.url)) {
                    WebPageFragment.this.webView.clearHistory();
                }

                // Hides the spinner on every finished page, not only on the entry URL.
                WebPageFragment.this.hideLoading();
            }
        });
        this.loadPage(this.url);
        return this.rootView;
    }
}
