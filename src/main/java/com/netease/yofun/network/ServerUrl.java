package com.netease.yofun.network;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.Lgs;

/** Hub server URLs; the base comes from the manifest meta-data YOFUN_URL_BASE. */
public final class ServerUrl {

    private static final String DEFAULT_BASE = "https://hub.example/";

    public static String getBase() {
        String base = null;
        try {
            Application application = Api.getInstance().getApplication();
            ApplicationInfo info = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            base = metaData != null ? metaData.getString("YOFUN_URL_BASE") : null;
        } catch (PackageManager.NameNotFoundException e) {
            Lgs.e(e);
        }
        if (base == null || base.isEmpty()) {
            base = DEFAULT_BASE;
        }
        return base.endsWith("/") ? base : base + "/";
    }

    public static String getCreateOrderUrl() {
        return getBase() + "api/v1/game/create_order";
    }
}
