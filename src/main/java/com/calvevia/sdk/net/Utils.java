package com.calvevia.sdk.net;

import android.util.Base64;

import com.calvevia.sdk.config.Configurationer;
import com.calvevia.sdk.utils.CharUtils;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * 参数签名工具。
 * 签名 = md5(排序后的参数串 + 密钥)，以 "&sign=" 拼在参数串后面；
 * 密钥取 channelsdk.json 的 sign_key / forum_sign_key，没有时用下面的常量。
 */
public final class Utils {
    private static final String SIGN_KEY = "gzcq_channel_sign_key";
    private static final String FORUM_SIGN_KEY = "gzcq_forum_sign_key";

    public static String sign(String sorted) {
        return sorted + "&sign=" + md5(sorted + key("sign_key", SIGN_KEY));
    }

    public static String signForum(String sorted) {
        return sorted + "&sign=" + md5(sorted + key("forum_sign_key", FORUM_SIGN_KEY));
    }

    /**
     * 树中没有 RSA 公钥，这里不做加密：只把 json 按 UTF-8 做 Base64（NO_WRAP）编码。
     */
    public static String rsaSign(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String md5(String text) {
        return CharUtils.md5(text);
    }

    private static String key(String name, String def) {
        JSONObject root = Configurationer.getInstance().getRootConfig();
        return root == null ? def : root.optString(name, def);
    }
}
