package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

/**
 * 系统 WebView 版本过低时，引导到应用市场升级
 */
public class WebViewUpgradeHelper {
    /** 验证页需要的最低 WebView(Chromium) 主版本 */
    private static final int MIN_MAJOR_VERSION = 60;
    private static final String DEFAULT_WEBVIEW_PACKAGE = "com.google.android.webview";

    public static boolean needsUpgrade() {
        PackageInfo info = getWebViewPackage();
        if (info == null || info.versionName == null) {
            return false;
        }
        try {
            String major = info.versionName.split("\\.")[0];
            return Integer.parseInt(major) < MIN_MAJOR_VERSION;
        } catch (Exception e) {
            Logger2.logException(e);
            return false;
        }
    }

    public static boolean canUpgrade(Context context) {
        return context != null && buildMarketIntent().resolveActivity(context.getPackageManager()) != null;
    }

    public static void startUpgrade(Context context) {
        try {
            context.startActivity(buildMarketIntent());
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    private static PackageInfo getWebViewPackage() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        return WebView.getCurrentWebViewPackage();
    }

    private static Intent buildMarketIntent() {
        PackageInfo info = getWebViewPackage();
        String pkg = info != null ? info.packageName : DEFAULT_WEBVIEW_PACKAGE;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
