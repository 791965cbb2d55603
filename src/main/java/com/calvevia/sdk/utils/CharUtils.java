/*
 * String helpers for building requests. They turn maps into key=value& text, add time and nonce
 * fields and sort entries for signing, test map values for blank content, and produce MD5 hex
 * digests.
 */
package com.calvevia.sdk.utils;

import com.calvevia.sdk.manager.ChannelSdkManager;
import com.calvevia.sdk.net.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class CharUtils {
    public static boolean isEmpty(String t) {
        // Also treats the literal text "null" as empty, so a value that was turned into a string
        // from null counts as empty.
        return t == null || t.length() == 0 || t.equals("null");
    }

    /**
     * Decodes as UTF-8. readLine strips line terminators, so lines are joined with no separator;
     * for example "a\nb" becomes "ab".
     */
    public static String inputStream2String(InputStream is) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        StringBuilder buffer = new StringBuilder();
        String line = "";
        while ((line = in.readLine()) != null) {
            buffer.append(line);
        }
        return buffer.toString();
    }

    /**
     * Joins entries in the map's iteration order and trims the trailing '&'; for example an
     * ordered {a=1, b=2} gives "a=1&b=2". A null or empty map returns "". Each value must be
     * non-null, since toString is called on it.
     */
    public static String map2Form(Map<String, Object> map) {
        StringBuilder builder = new StringBuilder();
        if (map == null || map.isEmpty()) {
            return builder.toString();
        }
        Iterator it = map.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            builder.append((String) e.getKey())
                    .append("=")
                    .append(e.getValue().toString())
                    .append("&");
        }
        return builder.substring(0, builder.length() - 1);
    }

    /**
     * Changes the caller's map by adding _time (Unix seconds) and _nonce (a fresh random UUID),
     * then sorts the whole "key=value" strings. For {b=2, a=1} the result is
     * "_nonce=<uuid>&_time=<seconds>&a=1&b=2", because '_' sorts before lowercase letters.
     */
    public static String getSortString(Map<String, Object> requestPa) {
        requestPa.put("_time", String.valueOf(System.currentTimeMillis() / 1000));
        requestPa.put("_nonce", UUIDUtils.getUUID(ChannelSdkManager.getInstance().getTopContext()));

        List<String> list = new ArrayList<>();
        for (String key : requestPa.keySet()) {
            list.add(key + "=" + requestPa.get(key));
        }
        Collections.sort(list);

        StringBuffer sb = new StringBuffer();

        for (String item : list) {
            sb.append(item + "&");
        }

        return sb.substring(0, sb.length() - 1);
    }

    public static void safelyPut(Map<String, Object> from, String key, Map<String, Object> to) {
        if (notNull(from, key)) {
            to.put(key, from.get(key));
        }
    }

    public static boolean notNull(Map<String, Object> map, String key) {
        boolean result = false;
        try {
            // True only when the value is non-null and not blank after trimming. Any exception,
            // such as a null map, gives false.
            result = map.get(key) != null && !Objects.requireNonNull(map.get(key)).toString().trim().equals("");
        } catch (Exception ex) {

        }
        return result;
    }

    public static String getSignString(Map map) {
        // Signing goes through getSortString, so the map gains a new _nonce on each call and two
        // calls on the same map sign different strings.
        return Utils.sign(getSortString(map));
    }

    public static String md5(String text) {
        MessageDigest msgDigest = null;
        String hexString = null;
        try {
            msgDigest = MessageDigest.getInstance("MD5");

            msgDigest.update(text.getBytes());

            byte[] bytes = msgDigest.digest();
            // Signum 1 reads the digest as a positive number, so the hex has no minus sign but
            // loses any leading zero digits.
            BigInteger bi = new BigInteger(1, bytes);
            hexString = bi.toString(16);
            // left-pad with zeros to 32 hex digits
            for (int i = hexString.length(); i < 32; i++) {
                hexString = "0" + hexString;
            }
            return hexString;
        } catch (NoSuchAlgorithmException exception) {
            throw new RuntimeException("can get md5 algorithm");
        }
    }

}
