/*
 * DES encrypts strings to hexadecimal text and decrypts hex text back to strings, using
 * CommonUtils for the hex conversion and Logger2 for errors. The two static methods do the work,
 * and the instance methods simply pass the class's static default key to them. Neither static
 * method throws a crypto exception; each logs it and returns an empty string instead.
 */
package com.obbedex.services.external.hex;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {
    private Cipher encryptCipher = null;
    private Cipher decryptCipher = null;

    /**
     * Hex-decodes the input, then DES-decrypts it with the key's bytes and builds a String from
     * the result with the platform default charset. It returns "" when the key is null or not
     * exactly 8 characters long, when the hex decodes to nothing, or when decryption fails.
     */
    public static String desDecrypt(String hashedString, String desKey) throws UnsupportedEncodingException {
        String res = "";
        byte[] result = CommonUtils.hexToBytes(hashedString);
        // The key length is counted in characters here, while desEncrypt counts bytes; with ASCII
        // keys the two agree.
        if (null != desKey && desKey.length() == 8 && null != result && result.length > 0) {
            try {
                Cipher des = Cipher.getInstance("DES");
                // Mode 2 is Cipher.DECRYPT_MODE.
                des.init(2, new SecretKeySpec(desKey.getBytes(), "DES"));
                res = new String(des.doFinal(result));
            } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
                Logger2.logException(e);
                res = "";
            }
        }
        return res;
    }

    private static String defaultKey = "CHANGEME";

    /**
     * Encrypts the default-charset bytes of originPwd and returns them as hex. An 8-byte key and
     * non-empty input are required; otherwise only a debug message is logged and "" is returned.
     */
    public static String desEncrypt(String desKey, String originPwd) {
        String encrypedPwd = "";
        try {
            Cipher des = Cipher.getInstance("DES");
            byte[] key = desKey.getBytes();
            if (null != key && key.length == 8) {
                // Mode 1 is Cipher.ENCRYPT_MODE.
                des.init(1, new SecretKeySpec(key, "DES"));
                byte[] test = originPwd.getBytes();
                if (null != test && test.length > 0) {
                    // The hex output is the form that desDecrypt expects back, so encrypt followed
                    // by decrypt with the same key returns the original text.
                    encrypedPwd = CommonUtils.toHex(des.doFinal(test));
                } else {
                    Logger2.debugObjects("des", "desEncode: 请输入要加密内容");
                }
            } else {
                Logger2.debugObjects("des", "desEncode: 请输入8位密码");
            }
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            Logger2.logException(e);
        }

        return encrypedPwd;
    }

    /**
     * Neither constructor sets any instance state, so every instance behaves the same way.
     */
    public DesCipher() {
        this(defaultKey);
    }

    public DesCipher(String key) {

    }
    /**
     * Uses the static default key for the whole round trip, so the matching encrypt and decrypt
     * calls agree.
     */
    public String decrypt(String hashedString) throws UnsupportedEncodingException {
        return DesCipher.desDecrypt(hashedString, defaultKey);
    }

    public String encrypt(String originPwd) {
        return DesCipher.desEncrypt(defaultKey, originPwd);
    }

}
