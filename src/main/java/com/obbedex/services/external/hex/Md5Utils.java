/*
 * Checks a file against an expected MD5 hex digest. computeMd5 streams the file through
 * MessageDigest and returns a 32-character lowercase hex string, or "" for a missing or
 * non-regular file or any read failure. verifyMd5 compares that string without regard to case.
 */
package com.obbedex.services.external.hex;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    private static String computeMd5(File file) {
        if (file == null || !file.exists() || !file.isFile()) {
            return "";
        }
        MessageDigest digest;
        InputStream inputStream = null;
        int numRead;
        byte[] buffer = new byte[8192];
        try {
            digest = MessageDigest.getInstance("MD5");
            inputStream = new FileInputStream(file);
            // Reads in 8 KB chunks until read returns -1 at end of file.
            while ((numRead = inputStream.read(buffer)) > 0) {
                digest.update(buffer, 0, numRead);
            }
            // Signum 1 makes the digest bytes read as a non-negative number.
            BigInteger bigInt = new BigInteger(1, digest.digest());
            // toString drops leading zeros; for example, a digest starting with byte 0x0a gives 31
            // hex digits, and one '0' is padded in front.
            String value = String.format("%32s", bigInt.toString(16)).replace(' ', '0');
            return value;
        } catch (IOException e) {
            Logger2.logException(e);
        } catch (NoSuchAlgorithmException e) {
            Logger2.logException(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) { }
            }
        }
        return "";
    }

    public static boolean verifyMd5(File file, String expectMd5) {
        // An empty expectation fails at once, so the "" returned for an unreadable file can't
        // match it.
        if (TextUtils.isEmpty(expectMd5)) {
            return false;
        }
        String fileMd5 = computeMd5(file);
        return expectMd5.equalsIgnoreCase(fileMd5);
    }
}
