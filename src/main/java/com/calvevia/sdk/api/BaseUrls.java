/*
 * Resolves server base addresses from the host app's manifest meta-data, reached through the
 * application that ChannelSdk holds. The two base fields are read once at class initialization, so
 * ChannelSdk must already have its application set by then. host() instead reads the meta-data
 * again on every call.
 */
package com.calvevia.sdk.api;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.calvevia.sdk.ChannelSdk;

public final class BaseUrls {
    /**
     * ApiUrls appends the channel name directly to these values, so they supply the separating
     * slash, as the defaults do.
     */
    public static final String loginUrlBase = readLoginUrlBase();
    public static final String payUrlBase = readPayUrlBase();

    /**
     * 清单 URL_HOST_OVERRIDE 设置时（如本机的替身服务器），写死的地址改到该主机，路径不变
     */
    public static String host(String url) {
        try {
            Application app = ChannelSdk.getInstance().getMyApplication();
            Bundle metaData = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String override = metaData == null ? null : metaData.getString("URL_HOST_OVERRIDE");
            // Only the path of the given URL is kept, so any query or fragment is dropped; for
            // example, override H with a URL whose path is /v1/x gives H + /v1/x, and a trailing
            // slash on H would double the slash.
            return override == null ? url : override + Uri.parse(url).getPath();
        } catch (PackageManager.NameNotFoundException e) {
            // If the package cannot be found, the hard-coded URL is returned unchanged.
            return url;
        }
    }

    /**
     * Returns the LOGIN_URL_BASE meta-data entry. It falls back to the built-in default when the
     * app has no meta-data at all or the package lookup fails. If meta-data exists but lacks the
     * key, Bundle.getString yields null.
     */
    private static String readLoginUrlBase() {
        ApplicationInfo applicationInfo;
        String msg = "";
        try {
            applicationInfo = ChannelSdk.getInstance().getMyApplication().getPackageManager()
                    .getApplicationInfo(ChannelSdk.getInstance().getMyApplication().getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData == null) {
                return "https://userapi.example/";
            }
            msg = applicationInfo.metaData.getString("LOGIN_URL_BASE");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "https://userapi.example/";
        }
        return msg;
    }

    /**
     * Mirrors readLoginUrlBase for the PAY_URL_BASE key, with its own default.
     */
    private static String readPayUrlBase() {
        ApplicationInfo applicationInfo;
        String msg = "";
        try {
            applicationInfo = ChannelSdk.getInstance().getMyApplication().getPackageManager()
                    .getApplicationInfo(ChannelSdk.getInstance().getMyApplication().getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData == null) {
                return "https://payapi.example/";
            }
            msg = applicationInfo.metaData.getString("PAY_URL_BASE");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "https://payapi.example/";
        }
        return msg;
    }
}
