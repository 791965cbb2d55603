/*
 * Computes the MD5 digest of the app's first signing certificate as lowercase hex, logging and
 * returning an empty string when anything fails.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.obbedex.services.core.MuMuApiImpl;

import java.security.MessageDigest;

public class SignatureUtil {

    public static String getLocalSignMd5() {
        String str = "";
        try {
            Context application = MuMuApiImpl.getApplication();
            PackageInfo packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), PackageManager.GET_SIGNATURES);
            MessageDigest instance = MessageDigest.getInstance("MD5");
            // Only the first certificate counts; a failed package lookup, a missing digest or an
            // empty signature array all land in the catch.
            instance.update(packageInfo.signatures[0].toByteArray());
            return bytesToHex(instance.digest());
        } catch (Exception e) {
            Logger2.error(new Object[]{"getLocalSign failed : " + e.getMessage()});
            return str;
        }
    }

    private static String bytesToHex(byte[] bArr) {
        if (bArr == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(bArr.length * 2);
        for (byte b : bArr) {
            // b & 255 maps a signed byte to 0..255; single digits are padded, so 10 gives "a" and
            // then "0a", while -1 gives "ff".
            String hexString = Integer.toString(b & 255, 16).toLowerCase();
            if (hexString.length() == 1) {
                sb.append("0");
            }
            sb.append(hexString);
        }
        return sb.toString().trim();
    }
}
