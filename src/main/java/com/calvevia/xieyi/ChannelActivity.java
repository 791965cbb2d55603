/*
 * Shows a web page inside the app. It loads the URL passed as the "url" Intent extra into a
 * WebView with JavaScript and DOM storage on, keeps every followed link inside that WebView, and
 * finishes when the close icon is tapped.
 */
package com.calvevia.xieyi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvevia.sdk.R;

public class ChannelActivity extends Activity {
    private WebView webView;
    private ImageView closeView;
    private TextView tipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sh_forum);
        webView = findViewById(R.id.forum_view);
        closeView = findViewById(R.id.juhe_iv_close);
        tipView = findViewById(R.id.forum_tv_tip);
        // The tip text starts hidden and nothing here shows it.
        tipView.setVisibility(View.GONE);

        Intent intent = getIntent();
        // getStringExtra returns null when the starting Intent carries no "url" extra.
        String url = intent.getStringExtra("url");

        webView.setScrollContainer(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        // A transparent background lets the layout behind show until the page paints.
        webView.setBackgroundColor(0); // 设置背景色
        webView.setOverScrollMode(WebView.OVER_SCROLL_NEVER);

        // 设置WebView的支持
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true); // 开启javaScript支持
        settings.setAllowContentAccess(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setSaveFormData(false); // 不保存表单数据到磁盘
        settings.setUseWideViewPort(true); // 支持viewport设置
        // Together with wide viewport support, this zooms pages out to fit the screen width.
        settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load every followed link itself instead of
                // handing it to another app.
                return false;
            }
        });

        webView.loadUrl(url);

        closeView.setOnClickListener(v -> ChannelActivity.this.finish());
    }
}
