/*
 * Produces device identifiers and MD5 hex digests. getUniqueID derives a UUID from the phone and
 * Android IDs when READ_PHONE_STATE is granted. Otherwise it falls back to a random UUID that
 * differs on every call.
 */
package com.calvevia.sdk.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class UUIDUtils {

    public static String getUniqueID(Context context) {

        final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        int permissionCheck = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            return getUUID(context);
        }
        final String tmDevice, tmSerial, androidId;
        // Concatenating with "" turns a null result into the text "null", so hashCode below never
        // sees null.
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();

        androidId = "" + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // The Android ID hash fills the high 64 bits. For the low 64 bits, the device ID hash is
        // shifted left by 32 and OR-ed with the SIM serial hash.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String deviceId = deviceUuid.toString();
        return deviceId;
    }

    public static String getUUID(Context context) {

        return UUID.randomUUID().toString();
    }

    public static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // Returns "" when MD5 is unavailable instead of throwing, unlike CharUtils.md5.
            return "";
        }

        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            // Masking with 0xFF turns a signed byte into 0–255; for example, byte -1 becomes 255,
            // "ff". One-digit values get a leading zero, so 10 gives "0a".
            int i = (b & 0xFF);
            String hexStr = Integer.toHexString(i);
            if (hexStr.length() == 1) {
                hexStr = "0" + hexStr;
            }

            hex.append(hexStr);
        }
        return hex.toString();

    }

}
