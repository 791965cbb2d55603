package com.yh.gzcq.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * 应用版本信息
 */
public class APPVersion {
    public static final APPVersion ins = new APPVersion();

    public String versionName = "";
    public long versionCode = 0;

    public void init(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            versionCode = info.getLongVersionCode();
            Log.d("APPVersion", versionName + "(" + versionCode + ")");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
