package com.obbedex.services.external.hex;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 微信 H5 收银台：在 WebView 中打开 mweb_url，收银台跳转 weixin:// 时拉起微信
 */
public class WeixinH5Dialog extends Dialog {

    public interface LaunchFailListener {
        void onLaunchFailed(String url);
    }

    public interface DialogCloseListener {
        /**
         * @param hasLaunched 关闭前是否已拉起过微信
         */
        void onDialogClosed(boolean hasLaunched);
    }

    private final Activity activity;
    private final String url;
    private final LaunchFailListener launchFailListener;
    private DialogCloseListener dialogCloseListener;
    private boolean launched = false;

    public WeixinH5Dialog(Activity activity, String url, LaunchFailListener launchFailListener) {
        super(activity);
        this.activity = activity;
        this.url = url;
        this.launchFailListener = launchFailListener;
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialogCloseListener != null) {
                    dialogCloseListener.onDialogClosed(launched);
                }
            }
        });
    }

    public void setDialogCloseListener(DialogCloseListener listener) {
        this.dialogCloseListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WebView webView = new WebView(getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String target) {
                if (target.startsWith("http://") || target.startsWith("https://")) {
                    return false;
                }
                launchApp(target);
                return true;
            }
        });
        setContentView(webView);
        webView.loadUrl(url);
    }

    private void launchApp(String target) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            launched = true;
        } catch (Exception e) {
            Logger2.logException(e);
            if (launchFailListener != null) {
                launchFailListener.onLaunchFailed(target);
            }
        }
    }
}
