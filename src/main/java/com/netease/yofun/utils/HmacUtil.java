/*
 * Computes an HMAC-SHA256 of a string under a string key and returns lowercase hex: hmac produces
 * the raw bytes and toHex encodes them. Any failure is logged and returned as "".
 */
package com.netease.yofun.utils;

import android.text.TextUtils;

import com.netease.yofun.external.Lgs;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacUtil
{
    public static String hmacSha256Hex(String key, String content)
    {
        // Null or empty content returns "" before the key is touched.
        if (TextUtils.isEmpty(content))
        {
            return "";
        }

        try
        {
            String HMAC_SHA256 = "HmacSHA256";
            // Both strings are encoded with the platform default charset, which decides the bytes
            // that get signed.
            return toHex(hmac(HMAC_SHA256, key.getBytes(), content.getBytes()));
        }
        catch (Exception e)
        {
            Lgs.e(e);
        }

        return "";
    }

    private static String toHex(byte[] array)
    {
        int i;
        int j;
        char[] DIGITS_LOWER = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
        char[] arrayOfChar = new char[array.length * 2];
        for (i = 0, j = 0; i < array.length; i++)
        {
            // Masking before the shift keeps negative bytes in range: byte 0xAB is -85 as an int,
            // yet (k & 0xF0) >>> 4 is 10 and k & 0xF is 11, giving "ab".
            int k = array[i];
            arrayOfChar[(j++)] = DIGITS_LOWER[((k & 0xF0) >>> 4)];
            arrayOfChar[(j++)] = DIGITS_LOWER[(k & 0xF)];
        }

        return new String(arrayOfChar);
    }

    private static byte[] hmac(String algorithm, byte[] key, byte[] message) throws InvalidKeyException, NoSuchAlgorithmException
    {
        Mac mac = Mac.getInstance(algorithm);
        mac.init(new SecretKeySpec(key, algorithm));
        return mac.doFinal(message);
    }
}
