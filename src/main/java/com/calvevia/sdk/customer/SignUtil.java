/*
 * Builds request signatures. signParams copies a parameter map into a key-sorted TreeMap and adds
 * a "sign" entry, an uppercase hex HMAC-SHA256 over ten fixed URL-encoded fields. encode is also
 * used on its own for URL query values.
 */
package com.calvevia.sdk.customer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SignUtil {
    private static SignUtil instance;
    public TreeMap<String, String> params;

    /**
     * The signed map lives on this single instance, so each signParams call replaces the earlier
     * result in params.
     */
    public static SignUtil getInstance() {
        if (instance == null) {
            instance = new SignUtil();
        }
        return instance;
    }

    // Copies the parameters and adds a "sign" entry: HMAC-SHA256 over the fixed, URL-encoded field list
    public final void signParams(HashMap<String, String> map, String key) {
        this.params = new TreeMap<>(map);
        // Only these ten fields enter the signature, always in this alphabetical order. Other
        // entries in the map are copied but not signed.
        String paramsStr = ("app_id=" + encode(map.get("app_id")))
                + "&" + ("jobs_id=" + encode(map.get("jobs_id")))
                + "&" + ("ouid=" + encode(map.get("ouid")))
                + "&" + ("plat_id=" + encode(map.get("plat_id")))
                + "&" + ("plat_name=" + encode(map.get("plat_name")))
                + "&" + ("server_id=" + encode(map.get("server_id")))
                + "&" + ("server_name=" + encode(map.get("server_name")))
                + "&" + ("timestamp=" + encode(map.get("timestamp")))
                + "&" + ("user_id=" + encode(map.get("user_id")))
                + "&" + ("user_name=" + encode(map.get("user_name")));
        try {
            // If the HMAC step throws, params is left without a sign entry.
            this.params.put("sign", hmacSha256Hex(paramsStr, key));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String encode(String s) {
        try {
            return URLEncoder.encode(s, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String hmacSha256Hex(String data, String key) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        Mac hmac = Mac.getInstance("HmacSHA256");
        hmac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
        byte[] digest = hmac.doFinal(data.getBytes("UTF-8"));
        StringBuilder hexString = new StringBuilder();
        for (byte b : digest) {
            // OR-ing in 256 forces three hex digits, so the substring keeps two digits with any
            // leading zero. For byte 0x0A this gives 266, then "10a", then "0a", which becomes
            // "0A" after the final uppercase.
            hexString.append(Integer.toHexString((b & 255) | 256).substring(1, 3));
        }
        return hexString.toString().toUpperCase();
    }
}
