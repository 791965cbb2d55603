package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 设备名称与应用安装检查
 */
public class DeviceInfo2 {

    public static String getDeviceName() {
        return Build.MODEL;
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
