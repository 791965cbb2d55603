/*
 * Shows a verification page in a web view and reports the outcome to the API handler: a verify
 * callback from the page reports success with its first value, while the close button or backing
 * out reports failure with null, and both then close the fragment. newInstance carries the url and
 * cancelable flag in the arguments, and onCreateView reuses its root view, wires the buttons and
 * web callbacks, and starts the load. A load error on the main url swaps the web view for a
 * refresh panel whose button reloads. When not cancelable, the title bar is hidden and back
 * presses do nothing.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Fragment;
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
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.view.webview.WebViewEx;

public class VerifyWebFragment extends BaseFragment implements FragmentBackHandler {
    
    /**
     * Putting both values in the arguments bundle lets them be read again whenever the fragment
     * recreates its view.
     */
    public static Fragment newInstance(String url, boolean cancelable) {
        Fragment fragment = new VerifyWebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("cancelable", cancelable);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    /**
     * Kept across onCreateView calls so the same view, and its loaded page, is returned again.
     */
    private View rootView;
    
    private boolean cancelable;
    
    private String url;

    private WebViewEx webView;

    private TextView titleView;

    private View refreshContainer;

    private ImageView loadingView;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_fragment_h5"), container, false);
        } else {
            // A view may have only one parent, so on reuse it is detached first; endViewTransition
            // clears any pending removal animation that would keep it attached.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }
        
        Bundle arguments = getArguments();
        // A missing url defaults to empty and a missing flag to cancelable.
        url = arguments.getString("url", "");
        cancelable = arguments.getBoolean("cancelable", true);
        Logger2.log("WebView-VerifyUrl:" + url + cancelable);
        
        // 返回
        rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_back_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        // h5关闭按钮
        rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_h5_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        
        // 刷新
        rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_refresh_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadUrl(url);
            }
        });
        
        // 标题是否显示，由入参决定
        rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_h5_title_bar")).setVisibility(cancelable ? View.VISIBLE : View.GONE);
        
        loadingView = (ImageView) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_h5_loading"));
        titleView = (TextView) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_title"));
        webView = (WebViewEx) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_webverify_webview"));
        refreshContainer = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_refresh_container"));
        // Colour 0 is fully transparent, letting the layout behind show through.
        webView.setBackgroundColor(0);
        webView.setDelegate(new DefaultJsCallbacks() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only a failure of the main http or https url shows the refresh panel; errors for
                // other urls are ignored.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.startsWith("http") && failingUrl.equals(VerifyWebFragment.this.url)) {
                    refreshContainer.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public boolean shouldOverrideUrl(WebView view, String url) {
                // Returning false leaves every navigation to the web view itself.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url) {
                // The title bar shows the url being loaded, not the page title.
                titleView.setText(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // 只有初始页面加载完成时才清空webview的历史记录
                if (!TextUtils.isEmpty(url) && url.equals(VerifyWebFragment.this.url)) {
                    // With history cleared here, canGoBack is false on the first page, so back
                    // dismisses instead of navigating.
                    webView.clearHistory();
                }
                hideLoading();
            }

            @Override
            public void onVerify(String... data) {
                // An empty callback is ignored, and only the first value is passed on.
                if (data.length > 0) {
                    verifyAndClose(data[0]);
                }
            }
        });
        loadUrl(url);
        return rootView;
    }
    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        if (activity != null) {
            StatusBarUtil.applyTo(activity);
        }
    }
    
    @Override
    public boolean onBackPressed() {
        // Every path returns true, so a back press is always consumed here.
        if (!cancelable) {
            return true;
        }
        
        // On the refresh panel or the first page, back dismisses and reports failure; otherwise it
        // steps back in web history.
        if (refreshContainer.getVisibility() == View.VISIBLE ||
                !webView.canGoBack()) {
            dismiss();
        } else {
            webView.goBack();
        }
        return true;
    }

    private void loadUrl(String url) {
        // Each load resets history, starts the spinner, which onPageFinished stops, and hides any
        // refresh panel from an earlier error.
        webView.clearHistory();
        webView.loadUrl(url);
        showLoading();
        refreshContainer.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    private void verifyAndClose(String data) {
        // Success and the page data are reported before the fragment closes.
        MuMuApiImpl.getInstance().getHandler().onVerify(true, data);
        close();
    }
    
    @Override
    public void dismiss() {
        // Reports failure with no data; the close button and back presses on the first or error
        // page both end here.
        MuMuApiImpl.getInstance().getHandler().onVerify(false, null);
        close();
    }

    private void showLoading() {
        Activity activity = getActivityContext();
        // The spinner is skipped when there is no activity or the view has not been created yet.
        if (activity != null && loadingView != null) {
            Animation rotateAnim = AnimationUtils.loadAnimation(activity, ResourceHelper.getResId("anim", "mumu_sdk_rotate"));
            rotateAnim.setInterpolator(new LinearInterpolator());
            loadingView.setVisibility(View.VISIBLE);
            loadingView.startAnimation(rotateAnim);
        }
    }

    private void hideLoading() {
        // Guards against a call before onCreateView has set the loading view.
        if (loadingView == null) {
            return;
        }
        loadingView.clearAnimation();
        loadingView.setVisibility(View.GONE);
    }

}
