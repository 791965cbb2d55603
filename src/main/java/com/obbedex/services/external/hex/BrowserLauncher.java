package com.obbedex.services.external.hex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.obbedex.services.core.MuMuApiImpl;

/**
 * 外部浏览器与商店：用系统浏览器打开链接、客服页地址、MuMu 商店是否安装、网页内 mumu:// 链接的拦截
 */
public class BrowserLauncher {
    private static final String STORE_PACKAGE = "com.obbedex.store";
    private static final String HELP_URL = "https://download.portal.example/help";

    /** 用系统浏览器打开 */
    public static void openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /** 没有页面时用应用上下文逐个打开 */
    public static void openUrls(String[] urls) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            openUrl(MuMuApiImpl.getApplication(), url);
        }
    }

    /** 打开客服反馈，from 为入口名 */
    public static void open(Context context, String from) {
        UrlRouter.openFeedback(context, from);
    }

    /** 客服页地址（配置下发的客服链接，没有则用帮助页），可带上来源 */
    public static String buildUrl(String from, boolean appendFrom) {
        String url = ServiceConfigHelper.getServiceUrl();
        if (TextUtils.isEmpty(url)) {
            url = HELP_URL;
        }
        if (!appendFrom || TextUtils.isEmpty(from)) {
            return url;
        }
        return Uri.parse(url).buildUpon().appendQueryParameter("from", from).build().toString();
    }

    /** 带上用户 ID、加密的平台 token 和 VIP 等级打开 */
    public static void openUrlWithUser(Context context, String url, int uid, String encryptedToken, int vipLevel) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (uid > 0) {
            builder.appendQueryParameter("uid", String.valueOf(uid));
        }
        if (!TextUtils.isEmpty(encryptedToken)) {
            builder.appendQueryParameter("token", encryptedToken);
        }
        if (vipLevel >= 0) {
            builder.appendQueryParameter("vip_level", String.valueOf(vipLevel));
        }
        openUrl(context, builder.build().toString());
    }

    public static boolean isStoreAvailable() {
        try {
            MuMuApiImpl.getApplication().getPackageManager().getPackageInfo(STORE_PACKAGE, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** 网页里的 mumu:// 链接交给 UrlRouter 处理，其余链接不拦截 */
    public static boolean interceptUrl(Activity activity, String url) {
        if (url == null || !url.startsWith("mumu://")) {
            return false;
        }
        UrlRouter.dispatchUriString(activity, url, null);
        return true;
    }
}
