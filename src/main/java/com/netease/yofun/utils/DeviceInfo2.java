/*
 * Collects identifiers for request headers and a device-info map, reading them from the
 * Application held by Api. buildHeaders combines the fixed SDK version, the manifest app id and a
 * client id that getClientId creates once and keeps in shared preferences. buildDeviceInfo reads
 * hardware fields only when its flag is true and leaves every other entry as a fixed string.
 * Api.getInstance().getApplication() must return a live Application before the header, device or
 * id methods run.
 */
package com.netease.yofun.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.netease.yofun.external.Api;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DeviceInfo2 {
    /**
     * Returns "" for null or empty input, otherwise at most maxLength characters; a 150-character
     * ID with maxLength 99 is cut to its first 99, while a 120-character kernel string with
     * maxLength 249 passes whole.
     */
    private static String truncate(final CharSequence charSequence, int maxLength) {
        if (TextUtils.isEmpty(charSequence)) {
            return "";
        }
        int cLen = charSequence.length();
        CharSequence s = charSequence;
        if (cLen > maxLength) {
            s = s.subSequence(0, maxLength);
        }
        return s.toString();
    }

    /**
     * The first call can write the client id to shared preferences through getClientId; the
     * channel and device-id headers are sent as empty strings.
     */
    public static Map<String, String> buildHeaders() {
        Map<String, String> headers = new HashMap<>(8);
        headers.put("X-Param-cv", getSdkVersion());
        headers.put("X-Param-app-id", getAppId());
        headers.put("X-Param-client-id", getClientId());
        headers.put("X-Param-channel", "");
        headers.put("X-Param-channel-cv", "");
        headers.put("X-Param-device-id", "");
        return headers;
    }

    /**
     * With sufficientRequired false, every entry except phone_imei is an empty string and no
     * device identifier is read at all.
     */
    public static Map<String, Object> buildDeviceInfo(boolean sufficientRequired) {
        Map<String, Object> device_info = new HashMap<>(20);
        device_info.put("system_id", sufficientRequired ? truncate(getAndroidId(), 99) : "");
        device_info.put("uname", sufficientRequired ? truncate(getKernelVersion(), 249) : "");
        device_info.put("device_type", sufficientRequired ? Build.MANUFACTURER + "," + Build.DEVICE + "," + Build.MODEL : "");
        device_info.put("serial", sufficientRequired ? truncate(Build.SERIAL, 99) : "");

        device_info.put("phone_imei", "000000000000000");
        device_info.put("resolution", "");
        device_info.put("system_name", "");
        device_info.put("system_version", "");
        device_info.put("max_mem", "");
        device_info.put("wifi_mac", "");
        device_info.put("fingerprint", "");
        device_info.put("phone_gsm", "");
        device_info.put("sensor", "");
        return device_info;
    }

    private static String getAndroidId() {
        return Settings.System.getString(Api.getInstance().getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
    }

    public static String getAppId() {
        Bundle metaData = getMetaData();
        // A missing metadata bundle and a missing YOFUN_APP_ID key both give "".
        return metaData != null ? metaData.getString("YOFUN_APP_ID", "") : "";
    }

    public static String getClientId() {
        SharedPreferences netEasePreferences = Api.getInstance().getApplication().getSharedPreferences("netease_yofun_uuid", Context.MODE_PRIVATE);
        String uuid = netEasePreferences.getString("client_id", "");
        // An id is generated only when none is stored: a random UUID without its dashes, 32 hex
        // characters, saved with apply() so later calls return the same value.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString().replaceAll("-", "");
            netEasePreferences.edit().putString("client_id", uuid).apply();
        }
        return uuid;
    }

    private static Bundle getMetaData() {
        Application application = Api.getInstance().getApplication();
        Context baseContext = application.getBaseContext();
        try {
            ApplicationInfo applicationInfo = baseContext.getPackageManager().getApplicationInfo(baseContext.getPackageName(), PackageManager.GET_META_DATA);
            return applicationInfo.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getSdkName() {
        return "NETEASE SDKHUB";
    }

    private static String getKernelVersion() {
        StringBuilder sb = new StringBuilder();
        try {
            // Every line of /proc/version is joined without separators; a read error is swallowed
            // and keeps whatever was appended before it.
            File file = new File("/proc", "version");
            BufferedReader bufferedReader = new BufferedReader(new FileReader(file));
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            bufferedReader.close();
        } catch (Exception e) {

        }
        String version = sb.toString().trim();
        // If the file gave nothing, the os.version system property is used instead; it can be
        // null, and truncate turns null into "".
        if (TextUtils.isEmpty(version)) {
            version = System.getProperty("os.version");
        }
        return version;
    }

    public static String getSdkVersion() {
        return "2.0.0.10";
    }
}
