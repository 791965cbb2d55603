/*
 * Static helpers shared by the SDK: random and time-keyed values, hex encoding and decoding of
 * byte arrays, showing the soft keyboard for a field, draining an input stream into memory and
 * computing an MD5 digest.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.os.SystemClock;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtils {

    /**
     * For a positive maximum the result runs from 0 up to but not including maximum, because a
     * double in [0,1) is scaled and then truncated; maximum 10 gives 0 to 9.
     */
    public static long randomLong(long maximum) {
        return (long) (Math.random() * maximum);
    }

    /**
     * Appends milliseconds since boot, so "a" and "b" at 12345 ms give "ab12345"; two calls in the
     * same millisecond give the same key.
     */
    public static String buildTimestampedKey(String prefix, String suffix) {
        return prefix + suffix + SystemClock.elapsedRealtime();
    }

    /**
     * Convert byte[] to hex string
     *
     * @param bytes byte[]
     * @return hex string
     */
    public static String toHex(byte[] bytes) {
        StringBuffer ret = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0x00FF turns a negative byte into 0..255, and a single-digit result
            // gets a leading zero, so every byte takes two lowercase characters; {0x0A, (byte)
            // 0xFF} gives "0aff".
            if (Integer.toHexString(0x00FF & bytes[i]).length() == 1) {
                ret.append("0").append(Integer.toHexString(0x00FF & bytes[i]));
            } else {
                ret.append(Integer.toHexString(0x00FF & bytes[i]));
            }
        }
        return ret.toString();
    }

    /**
     * Convert hex string to byte[]
     *
     * @param hex hex string
     * @return byte[], null if not a hex string
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] ret = new byte[hex.length() / 2];
        for (int i = 0; i < ret.length; i++) {
            // Each pair of characters is parsed in base 16, so "0aff" gives {10, -1}; a pair that
            // is not hex throws NumberFormatException.
            ret[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return ret;
    }

    public static void showKeyboard(Context context, EditText editText) {
        if (context != null && editText != null) {
            Object imManager = context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imManager instanceof InputMethodManager) {
                // Focus is requested first so the input method has a focused view to attach to.
                editText.requestFocus();
                ((InputMethodManager) imManager).showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    public static void ignore(Throwable throwable) {

    }

    public static byte[] readAllBytes(InputStream ins) throws IOException {
        int ret;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ret = 0;
        byte[] bytes = new byte[16384];
        // Reads in 16 KB chunks until the stream reports its end; the stream is left open for the
        // caller to close.
        while ((ret = ins.read(bytes, 0, 16384)) != -1) {
            bos.write(bytes, 0, ret);
        }
        bos.flush();
        return bos.toByteArray();
    }

    public static byte[] md5(byte[] array) {
        MessageDigest md5Hash;
        try {
            md5Hash = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException ignore) {
            // When MD5 is unavailable, the input array itself comes back instead of a 16-byte
            // digest.
            return array;
        }
        md5Hash.update(array);
        return md5Hash.digest();
    }
}
