/*
 * Shows a web page for a given url on a screen with a title bar, and shows a refresh panel when
 * the starting page fails to load. newInstance stores the url both on the field and in the
 * arguments, and onCreateView reads it back from the arguments when the field is null. The root
 * view is kept across view recreations, and the back title steps through web history before
 * leaving the fragment.
 */
package com.obbedex.services.external.hex;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.webview.WebViewEx;

public class WebLinkFragment extends BaseFragment implements FragmentBackHandler {
    private String url;
    private TitleBarView titleBar;
    private WebViewEx webView;
    private View refreshLayout;
    private View rootView;

    public static WebLinkFragment newInstance(String url) {
        WebLinkFragment fragment = new WebLinkFragment();
        fragment.url = url;
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean onBackPressed() {
        back();
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A recreated fragment has a null field, so the url is restored from the arguments.
        if (url == null && getArguments() != null) {
            url = getArguments().getString("url");
        }
        if (rootView == null) {
            rootView = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_uc_web_link"), container, false);
        } else {
            // A kept root may still be attached to its old container. A view can have only one
            // parent, so any pending transition is ended and the view is detached before it is
            // returned again.
            ViewGroup vg = (ViewGroup) rootView.getParent();
            if (vg != null) {
                vg.endViewTransition(rootView);
                vg.removeView(rootView);
            }
        }
        titleBar = (TitleBarView) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_feedback_title_bar_view"));
        titleBar.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        titleBar.showBackTitle(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        }, null);

        webView = (WebViewEx) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_webview"));
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setDelegate(new DefaultJsCallbacks() {

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // Only a failure of the starting url swaps the page for the refresh panel. The
                // outer reference is needed because the parameter shadows the field, and clearing
                // history makes back leave the fragment.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.equals(url)) {
                    WebLinkFragment.this.webView.clearHistory();
                    WebLinkFragment.this.webView.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String title) {
                // Each page start replaces the back action and title. While the web view is
                // visible and has history, back steps back in the page; otherwise it leaves the
                // fragment, unless the activity is already finishing.
                titleBar.showBackTitle(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (WebLinkFragment.this.webView.getVisibility() == View.VISIBLE
                                && WebLinkFragment.this.webView.canGoBack()) {
                            WebLinkFragment.this.webView.goBack();
                        } else if (!mAc.isFinishing()) {
                            back();
                        }
                    }
                }, title);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                // The url parameter shadows the field, hence the explicit outer reference. When
                // the starting page finishes loading, its history is cleared, so pressing back
                // from it leaves the fragment.
                if (!TextUtils.isEmpty(url) && url.equals(WebLinkFragment.this.url)) {
                    WebLinkFragment.this.webView.clearHistory();
                }
            }
        });

        refreshLayout = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_webview_refresh_layout"));
        View refresh = refreshLayout.findViewById(ResourceHelper.getResId("id", "mumu_sdk_uc_webview_refresh"));
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry hides the panel, shows the web view again and reloads the starting url
                // with cleared history.
                refreshLayout.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                webView.clearHistory();
                webView.loadUrl(url);
            }
        });

        webView.loadUrl(url);
        return rootView;
    }

}
