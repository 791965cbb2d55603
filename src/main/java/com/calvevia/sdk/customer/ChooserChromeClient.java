/*
 * Routes a web page's file-input requests to a system file picker, asking for storage read
 * permission first when it is not granted. The pending callback, chooser parameters and activity
 * sit in static fields so the hosting activity can finish the flow: its permission handler calls
 * openFileChooser, and its result handler delivers the picked files to uploadCallback. Each new
 * request overwrites these fields, so only one chooser request is tracked at a time.
 */
package com.calvevia.sdk.customer;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

public final class ChooserChromeClient extends WebChromeClient {
    private static WebChromeClient.FileChooserParams fileChooserParams;
    private static Activity activity;
    static ValueCallback<Uri[]> uploadCallback;

    private ValueCallback<Uri> fileCallback;

    public ChooserChromeClient(Activity activity, ValueCallback<Uri> fileCallback, ValueCallback<Uri[]> uploadCallback) {
        ChooserChromeClient.activity = activity;
        this.fileCallback = fileCallback;
        ChooserChromeClient.uploadCallback = uploadCallback;
    }

    @Override
    public final boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
        return super.onJsAlert(webView, url, message, result);
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        // Stored before the permission check, because when permission is missing the chooser is
        // opened later from the activity's permission callback.
        uploadCallback = callback;
        fileChooserParams = params;
        if (ActivityCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") != 0) {
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1001);
        } else {
            openFileChooser();
        }
        // Returning true tells the WebView that this client will deliver a value to the callback.
        return true;
    }

    public static void openFileChooser() {
        if (fileChooserParams != null) {
            Intent fileIntent = fileChooserParams.createIntent();
            fileIntent.addCategory("android.intent.category.OPENABLE");
            try {
                activity.startActivityForResult(fileIntent, 1005);
            } catch (ActivityNotFoundException e) {
                // With no app able to handle the intent, the stored callback is cleared, so the
                // activity's result handler has nothing to deliver to.
                uploadCallback = null;
            }
        }
    }
}
