package com.calvevia.sdk.net;

import android.util.Base64;

import com.calvevia.sdk.config.Configurationer;
import com.calvevia.sdk.utils.CharUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.json.JSONObject;

/**
 * 参数签名工具。
 * 签名 = md5(排序后的参数串 + 密钥)，以 "&sign=" 拼在参数串后面；
 * 密钥取 channelsdk.json 的 sign_key / forum_sign_key，没有时用下面的常量；rsaSign 用 RSA 公钥加密。
 */
public final class Utils {
    private static final String SIGN_KEY = "gzcq_channel_sign_key";
    private static final String FORUM_SIGN_KEY = "gzcq_forum_sign_key";
    /** 日志服务的 RSA 公钥（X.509，Base64） */
    private static final String RSA_PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCseY9jlve3uEeE/dpAKx1ND+tw7EbVHwkIzCpF5TXk5uHK9dO+ZwGtVyG7HuFY0zgkw9riFE6P29VBYYH0tW/k1865Kyayvfw/Bz0+T17wSU/56EedvqUespYqmXX7j2FKYxF3CsNCf6vFYyw4R/L2BKhDRsTabyUqBBDKJICZ7QIDAQAB";

    public static String sign(String sorted) {
        return sorted + "&sign=" + md5(sorted + key("sign_key", SIGN_KEY));
    }

    public static String signForum(String sorted) {
        return sorted + "&sign=" + md5(sorted + key("forum_sign_key", FORUM_SIGN_KEY));
    }

    /**
     * 用 RSA 公钥（RSA/ECB/PKCS1Padding）加密 json 的 UTF-8 字节：按密钥长度分块（每块最多 密钥字节数-11），
     * 密文依次拼接后做 Base64（NO_WRAP）。公钥取 channelsdk.json 的 rsa_public_key，没有时用上面的常量。
     */
    public static String rsaSign(String json) {
        try {
            RSAPublicKey key = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(key("rsa_public_key", RSA_PUBLIC_KEY), Base64.DEFAULT)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] data = json.getBytes(StandardCharsets.UTF_8);
            int block = key.getModulus().bitLength() / 8 - 11;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < data.length; i += block) {
                byte[] part = cipher.doFinal(data, i, Math.min(block, data.length - i));
                out.write(part, 0, part.length);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String md5(String text) {
        return CharUtils.md5(text);
    }

    private static String key(String name, String def) {
        JSONObject root = Configurationer.getInstance().getRootConfig();
        return root == null ? def : root.optString(name, def);
    }
}
