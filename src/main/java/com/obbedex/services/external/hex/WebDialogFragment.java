/*
 * Shows a URL in a WebView inside a dialog, with a loading view until the page finishes. The URL
 * comes from the arguments set by showDialog. A load error on that URL shows a toast and closes
 * the dialog, and pausing also dismisses it.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.obbedex.services.view.LoadingView;
import com.obbedex.services.view.webview.WebViewEx;

public class WebDialogFragment extends DialogFragment {

    private WebViewEx webView;
    private LoadingView loadingView;

    private String url = "";

    /**
     * Adds the dialog with the SdkAlertDialog simple name as its fragment tag, and makes it
     * cancelable after show has been called.
     */
    public static void showDialog(Activity activity, String url) {
        DialogFragment body = new WebDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("WEB_DIALOG_URL", url);
        body.setArguments(bundle);
        body.show(activity.getFragmentManager(), SdkAlertDialog.class.getSimpleName());
        body.setCancelable(true);
    }

    @Override
    public void dismiss() {
        // Dismisses only while the fragment is resumed; calls at any other time are ignored.
        if (isResumed()) super.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, ResourceHelper.getResId("style", "MuMuSdkWebDialog"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.getResId("layout", "mumu_sdk_dialog_webview"), container);
        loadingView = (LoadingView) view.findViewById(
                ResourceHelper.getResId("id", "mumu_sdk_dialog_webview_loading"));
        webView = (WebViewEx) view.findViewById(ResourceHelper.getResId("id", "mumu_sdk_dialog_webview"));
        // An ARGB value of zero is fully transparent, so the WebView adds no background of its
        // own.
        webView.setBackgroundColor(0x00000000);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        dismiss();
    }

    // 初始化弹窗内容及加载内容
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        url = getArguments().getString("WEB_DIALOG_URL");
        webView.setDelegate(new DefaultJsCallbacks() {
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                // Errors on other URLs, such as subresources, are ignored; only a failure of the
                // page itself closes the dialog.
                if (!TextUtils.isEmpty(failingUrl) && failingUrl.equals(url)) {
                    Toast.makeText(getActivity(), getString(ResourceHelper.getResId("string", "mumu_sdk_user_center_webview_load_fail_tips")), Toast.LENGTH_SHORT).show();
                    dismiss();

                }
            }

            // 页面加载完成时，清除这个页面的历史记录，只保留当前页面
            @Override
            public void onPageFinished(WebView view, String url) {
                // The url parameter shadows the field, so the field is reached through
                // WebDialogFragment.this. The WebView is shown and the loading view hidden for any
                // finished page, not only the main one.
                if (!TextUtils.isEmpty(url) && url.equals(WebDialogFragment.this.url)) {
                    webView.clearHistory();
                }
                webView.setVisibility(View.VISIBLE);
                loadingView.hide();
            }
        });
        webView.loadUrl(url);
        loadingView.show();
    }
}
