/*
 * Shows a customer service page in a WebView, adding the visitor's id, role name and a
 * Base64-encoded extra payload to a link read from CustomerLinkHolder. When the link is missing or
 * too short, it shows a tip view and starts CustomerLinkFetcher. Each tap on the tip checks the
 * holder again and loads the page once a usable link is there. The activity also finishes
 * ChooserChromeClient's upload flow: the permission result reopens the chooser, and the activity
 * result passes the chosen files to the static upload callback.
 */
package com.calvevia.sdk.customer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.calvevia.sdk.R;
import com.calvevia.sdk.stats.CustomerLinkFetcher;

import java.util.ArrayList;

public class CustomerActivity extends Activity {
    private String extraJsonStr;
    /**
     * Both callback fields are handed to ChooserChromeClient as they are and are never assigned
     * here. The client replaces uploadCallback with the WebView's own callback on each chooser
     * request.
     */
    private ValueCallback<Uri> fileChooserCallback;
    private ValueCallback<Uri[]> fileChooserCallbackArray;
    private String roleName;
    private String uid;
    private WebView webview;
    private ImageView closeView;
    TextView tipView;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sh_forum);
        webview = findViewById(R.id.forum_view);
        tipView = findViewById(R.id.forum_tv_tip);
        closeView = findViewById(R.id.juhe_iv_close);

        uid = getIntent().getStringExtra("uid");
        roleName = getIntent().getStringExtra("role_name");
        // jsonStr must be present, since loadForum calls getBytes on it. A missing uid or
        // role_name is sent as the text "null" through String.valueOf.
        extraJsonStr = getIntent().getStringExtra("jsonStr");

        url = CustomerLinkHolder.getInstance().url;

        // No usable customer link yet: show the tip, request the link and retry on tap
        if (TextUtils.isEmpty(url) || url.length() <= 10) {
            tipView.setVisibility(View.VISIBLE);
            CustomerLinkFetcher.fetchCustomerLink(this);
            tipView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The holder is checked 300 ms after the tap. If the link is still 10
                    // characters or shorter, another fetch starts, so each tap retries until a
                    // link arrives.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                            url = CustomerLinkHolder.getInstance().url;
                            if (!TextUtils.isEmpty(url) && url.length() > 10) {
                                tipView.setVisibility(View.GONE);
                                loadForum();
                            } else {
                                CustomerLinkFetcher.fetchCustomerLink(CustomerActivity.this);
                            }
                        }
                    }, 300);
                }
            });
        } else {
            tipView.setVisibility(View.GONE);
            loadForum();
        }
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                CustomerActivity.this.finish();
            }
        });
    }

    final void loadForum() {
        this.webview.setScrollContainer(false);
        this.webview.setHorizontalScrollBarEnabled(false);
        this.webview.setVerticalScrollBarEnabled(false);
        this.webview.setBackgroundColor(0);
        this.webview.setOverScrollMode(2);
        // The chrome client needs this activity so it can request permission and start the chooser
        // with request codes this class handles.
        this.webview.setWebChromeClient(new ChooserChromeClient(this, this.fileChooserCallback, this.fileChooserCallbackArray));
        WebSettings webSet = this.webview.getSettings();
        webSet.setJavaScriptEnabled(true);
        webSet.setAllowContentAccess(true);
        webSet.setDatabaseEnabled(true);
        webSet.setDomStorageEnabled(true);
        webSet.setAppCacheEnabled(true);
        webSet.setSavePassword(false);
        webSet.setSaveFormData(false);
        webSet.setUseWideViewPort(true);
        webSet.setLoadWithOverviewMode(true);
        webSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // The parameters begin with "&", so the stored link must already carry a query string. The
        // extra payload is Base64-encoded with flag 0, the default mode, which adds padding and
        // line breaks, and then passed through SignUtil.encode like the other values.
        String urlString = this.url + "&visitor_id=" + SignUtil.encode(String.valueOf(this.uid)) + "&visitor_name=" + SignUtil.encode(String.valueOf(this.roleName)) + "&extra=" + SignUtil.encode(Base64.encodeToString(this.extraJsonStr.getBytes(), 0));
        this.webview.loadUrl(urlString);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // 1005: result of the file chooser started by ChooserChromeClient
        if (requestCode == 1005) {
            // -1 is a success result and 0 a cancel. For a cancel, parseResult gives null, so the
            // page is told that no file was picked and the callback is cleared.
            if (resultCode == -1 || resultCode == 0) {
                if (ChooserChromeClient.uploadCallback != null) {
                    ChooserChromeClient.uploadCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                    ChooserChromeClient.uploadCallback = null;
                    return;
                }
                return;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1001: storage permission requested before opening the file chooser
        if (requestCode == 1001) {
            // The chooser is opened whether the permission was granted or not.
            ChooserChromeClient.openFileChooser();
            ArrayList<String> deniedPermissions = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                // A grant result of -1 means denied. Only denied permissions for which Android
                // would show a rationale are collected.
                if (grantResults[i] == -1 && ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                    deniedPermissions.add(permissions[i]);
                }
            }
        }
    }
}
