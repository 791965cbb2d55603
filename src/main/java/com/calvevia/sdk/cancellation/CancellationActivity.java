/*
 * Shows a portrait account-cancellation web page in a WebView, loading the fixed page URL with the
 * message passed by CancellationManager.start appended. Each instance adds itself to
 * CancellationManager.activities when created. It exposes a WebLogoutBridge to page scripts under
 * the name logoutWebview, so the page can close the activity or report a logout; the close icon
 * also finishes it.
 */
package com.calvevia.sdk.cancellation;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.calvevia.sdk.R;

public class CancellationActivity extends Activity {

    /**
     * Public and non-final, so it can be reassigned before the activity starts; onCreate reads its
     * current value each time.
     */
    public static String url = "https://static.example/cancellation/index.html";
    private WebView webView;
    private String cancellationMsg;
    private ImageView closeButton;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sh_forum);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        closeButton = findViewById(R.id.juhe_iv_close);
        webView = findViewById(R.id.forum_view);

        // Registers this instance in the shared static list kept by CancellationManager.
        CancellationManager.activities.add(this);

        // Without the extra this is null, and the concatenation below then appends the literal
        // text null to the URL.
        cancellationMsg = getIntent().getStringExtra("cancellation_msg");

        webView.setScrollContainer(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // 设置 WebView 背景色为透明
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Page scripts reach webFinish and logoutSuccess through the global object logoutWebview;
        // the JavaScript setting below must be on for them to run.
        webView.addJavascriptInterface(new WebLogoutBridge(this), "logoutWebview");
        // Returning the default result lets the WebView load clicked links itself instead of
        // handing them to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowContentAccess(true);

        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);

        // A wide viewport together with overview mode scales the page to fit the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        // The message is appended with no separator, so any ? or / it needs must come from the
        // message itself.
        webView.loadUrl(url + cancellationMsg);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
