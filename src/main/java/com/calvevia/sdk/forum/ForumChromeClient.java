package com.calvevia.sdk.forum;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.app.ActivityCompat;

/**
 * 论坛页面的文件选择：先要存储权限（1002），再打开选择器（ForumActivity.REQUEST_CODE_FILE_ARRAY）
 */
public final class ForumChromeClient extends WebChromeClient {
    private final Activity activity;
    private final FileChooserListener listener;

    public ForumChromeClient(Activity activity, FileChooserListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        if (ActivityCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") != 0) {
            // 没有权限：先申请，本次选择交给 WebView 取消，授权后再点即可
            ActivityCompat.requestPermissions(activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1002);
            return false;
        }
        Intent fileIntent = params.createIntent();
        fileIntent.addCategory(Intent.CATEGORY_OPENABLE);
        listener.setUploadCallback(callback);
        try {
            activity.startActivityForResult(fileIntent, ForumActivity.REQUEST_CODE_FILE_ARRAY);
        } catch (ActivityNotFoundException e) {
            listener.setUploadCallback(null);
            return false;
        }
        return true;
    }
}
