/*
 * Checks the installed app's signing certificate against a '|'-separated list of MD5 hex digests.
 * getSignatureMd5 hashes the first signature from the package manager and hex-encodes it with
 * toHexString, and matchesAny compares that digest with each list entry.
 */
package com.netease.yofun.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.netease.yofun.external.Api;
import com.netease.yofun.external.Lgs;

import java.security.MessageDigest;

public class SignatureVerifier {

    @SuppressLint("PackageManagerGetSignatures")
    private static String getSignatureMd5() {
        String ret = "";
        try {
            final Application application = Api.getInstance().getApplication();
            final Context application_context = application.getBaseContext();
            final String pkg_name = application_context.getPackageName();
            final PackageManager manager = application_context.getPackageManager();
            PackageInfo packages = manager.getPackageInfo(pkg_name, PackageManager.GET_SIGNATURES);
            final MessageDigest md = MessageDigest.getInstance("MD5");
            // Only signatures[0] is hashed, so any further signatures the package reports are
            // never compared.
            md.update(packages.signatures[0].toByteArray());
            final byte[] sign_data = md.digest();
            ret = toHexString(sign_data);
        } catch (Exception e) {
            Lgs.e(e);
            ret = "";
        }
        Lgs.v("local", ret);
        return ret;
    }

    private static String toHexString(byte[] buf) {
        if (buf == null) return "";
        StringBuilder result = new StringBuilder(buf.length * 2);
        for (int i = 0, bufLength = buf.length; i < bufLength; i++) {
            // Each byte is masked to 0..255 and padded to two digits, so 0x0A becomes "0a" rather
            // than "a" and a 16-byte MD5 stays at 32 characters.
            String hex = Integer.toString(buf[i] & 0xFF, 16).toLowerCase();
            if (hex.length() == 1) {
                result.append("0");
            }
            result.append(hex);
        }
        return result.toString().trim();
    }

    public static boolean checkSignatures(String s) {
        // split takes a regular expression, so the pipe is escaped; for " 0A1B |ff00" the first
        // entry trims to "0A1B" and matches a local digest "0a1b" regardless of case.
        final String[] md5s = s.split("\\|");
        return matchesAny(md5s);
    }

    private static boolean matchesAny(String[] server) {
        final String self = getSignatureMd5();
        for (String md5 : server) {
            Lgs.v("server", md5);
            // Empty entries, such as the one between two adjacent pipes, are skipped before
            // trimming.
            if (!TextUtils.isEmpty(md5)) {
                md5 = md5.trim();
                if (md5.equalsIgnoreCase(self)) return true;
            }
        }
        return false;
    }
}
