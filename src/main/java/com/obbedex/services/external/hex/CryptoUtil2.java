package com.obbedex.services.external.hex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.SecureRandom;

/**
 * 随机字节与对象序列化（MD5 / hex / 读流见 CommonUtils）
 */
public class CryptoUtil2 {
    private static final SecureRandom random = new SecureRandom();

    public static byte[] randomBytes(int length) {
        byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    public static byte[] toBytes(Serializable object) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ObjectOutputStream stream = new ObjectOutputStream(out);
            stream.writeObject(object);
            stream.close();
            return out.toByteArray();
        } catch (IOException e) {
            Logger2.logError(e);
            return null;
        }
    }

    public static Object fromBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            ObjectInputStream stream = new ObjectInputStream(new ByteArrayInputStream(bytes));
            Object object = stream.readObject();
            stream.close();
            return object;
        } catch (IOException | ClassNotFoundException e) {
            Logger2.logError(e);
            return null;
        }
    }
}
