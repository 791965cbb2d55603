package com.calvevia.sdk.utils;

import android.content.Context;
import android.os.Build;

public class DeviceInfo {
    private static DeviceInfo sInstance;

    public static synchronized DeviceInfo instance(Context context) {
        if (sInstance == null) {
            sInstance = new DeviceInfo();
        }
        return sInstance;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }
}
