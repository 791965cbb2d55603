/*
 * Full-screen web page fragment that loads the URL passed to newInstance. loadUrl resets history,
 * shows the spinner and hides the refresh panel. The web delegate shows that panel when the main
 * URL fails, hides the spinner when a page finishes and dismisses on a close request from the
 * page. Back presses walk the web history until none is left, then dismiss.
 */
package com.obbedex.services.external.hex;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.obbedex.services.core.BaseFragment;
import com.obbedex.services.core.FragmentBackHandler;
import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.webview.WebViewEx;

public class WebViewFragment extends BaseFragment implements FragmentBackHandler {
	private View rootView;
	private String url;
	private View refreshContainer;
	private WebViewEx webView;
	private LoadingView loadingView;
	public WebViewFragment() {

	}

	/**
	 * The URL travels in the arguments bundle under "url", so it is read again each time the view
	 * is created.
	 */
	public static Fragment newInstance(String url) {
		Fragment fragment = new WebViewFragment();
		Bundle arguments = new Bundle();
		arguments.putString("url", url);
		fragment.setArguments(arguments);
		return fragment;
	}

	private void loadUrl(String url) {
		// History is cleared so that back after a reload does not return to pages opened before
		// it.
		webView.clearHistory();
		webView.loadUrl(url);
		loadingView.show();
		refreshContainer.setVisibility(View.GONE);
		webView.setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onBackPressed() {
		// While the refresh panel is up, or with no history, back dismisses; it always returns
		// true, so the host never handles back itself.
		if (refreshContainer.getVisibility() != View.VISIBLE && webView.canGoBack()) {
			webView.goBack();
		} else {
			dismiss();
		}

		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_activity_full_web"), container, false);
		} else {
			ViewGroup viewGroup = (ViewGroup) rootView.getParent();
			if (viewGroup != null) {
				viewGroup.endViewTransition(rootView);
				viewGroup.removeView(rootView);
			}
		}

		// A missing argument yields an empty string.
		url = getArguments().getString("url", "");
		Logger2.log(new Object[]{"WebView-h5:" + url});
		rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_full_refresh_btn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadUrl(url);
			}
		});
		loadingView = (LoadingView) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_activity_full_web_loading"));
		webView = (WebViewEx) rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_activity_full_web"));
		refreshContainer = rootView.findViewById(ResourceHelper.getResId("id", "mumu_sdk_full_refresh_container"));
		webView.setBackgroundColor(0);
		webView.setDelegate(new DefaultJsCallbacks() {
			@Override
			public boolean shouldOverrideUrl(WebView webView, String url) {
				return false;
			}

			@Override
			public void onPageStarted(WebView webView, String url) {

			}

			@Override
			public void onReceivedError(WebView webView, int i, String description, String url) {
				// Only errors for the main URL, which must start with "http", switch to the
				// refresh panel; errors reported for other URLs leave the web view shown.
				if (!TextUtils.isEmpty(url) && url.startsWith("http") && url.equals(WebViewFragment.this.url)) {
					refreshContainer.setVisibility(View.VISIBLE);
					refreshContainer.bringToFront();
					WebViewFragment.this.webView.setVisibility(View.GONE);
				}
			}

			@Override
			public void onPageFinished(WebView webView, String url) {
				// Clearing history once the main URL finishes makes it the first entry, so back
				// from it dismisses rather than returning to an earlier page.
				if (!TextUtils.isEmpty(url) && url.equals(WebViewFragment.this.url)) {
					WebViewFragment.this.webView.clearHistory();
				}

				loadingView.hide();
			}

			@Override
			public void closeWindow(String... params) {
				Logger2.log(new Object[]{"close windows"});
				WebViewFragment.this.dismiss();
			}
		});
		loadUrl(url);
		return rootView;
	}
}
