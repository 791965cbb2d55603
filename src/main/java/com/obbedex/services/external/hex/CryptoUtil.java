package com.obbedex.services.external.hex;

import android.content.Context;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 本地数据加解密（AES/CBC，密文前 16 字节为 IV）
 */
public class CryptoUtil {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String CACHE_SEED = "mumu_sdk_game_event";

    /**
     * 按包名生成本应用的 AES 密钥
     */
    public static byte[] getKey(Context context) {
        return digest("mumu_sdk_" + context.getPackageName());
    }

    public static byte[] encrypt(byte[] input, byte[] key) {
        if (input == null || key == null) {
            return null;
        }
        try {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(input);
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return out;
        } catch (GeneralSecurityException e) {
            Logger2.logException(e);
            return null;
        }
    }

    public static byte[] decrypt(byte[] input, byte[] key) {
        if (input == null || key == null || input.length <= 16) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(input, 16)));
            return cipher.doFinal(input, 16, input.length - 16);
        } catch (GeneralSecurityException e) {
            Logger2.logException(e);
            return null;
        }
    }

    /**
     * 事件缓存文件（SealedObject）使用的固定密钥 Cipher
     */
    public static Cipher getCipher(boolean encrypt) throws GeneralSecurityException {
        byte[] key = digest(CACHE_SEED);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new IvParameterSpec(digest(CACHE_SEED + "_iv")));
        return cipher;
    }

    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static byte[] digest(String seed) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8"));
            return Arrays.copyOf(hash, 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
