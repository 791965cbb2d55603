package com.calvevia.sdk.api;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.calvevia.sdk.ChannelSdk;

public final class BaseUrls {
    public static final String loginUrlBase = readLoginUrlBase();
    public static final String payUrlBase = readPayUrlBase();

    private static String readLoginUrlBase() {
        ApplicationInfo applicationInfo;
        String msg = "";
        try {
            applicationInfo = ChannelSdk.getInstance().getMyApplication().getPackageManager()
                    .getApplicationInfo(ChannelSdk.getInstance().getMyApplication().getPackageName(), PackageManager.GET_META_DATA);
            msg = applicationInfo.metaData.getString("LOGIN_URL_BASE");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "https://userapi.example/";
        }
        return msg;
    }

    private static String readPayUrlBase() {
        ApplicationInfo applicationInfo;
        String msg = "";
        try {
            applicationInfo = ChannelSdk.getInstance().getMyApplication().getPackageManager()
                    .getApplicationInfo(ChannelSdk.getInstance().getMyApplication().getPackageName(), PackageManager.GET_META_DATA);
            msg = applicationInfo.metaData.getString("PAY_URL_BASE");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "https://payapi.example/";
        }
        return msg;
    }
}
