/*
 * Wraps byte payloads for storage. encode places two slices of the data between random padding,
 * appends a digest of the original, and encrypts the result with the key from CryptoUtil.getKey.
 * decode reverses these steps and returns null unless decryption gives a result and the digest
 * matches. StoragePaths builds root, cache and per-session directory paths under a fixed
 * subfolder.
 */
package com.obbedex.services.external.hex;

import android.content.Context;

import java.io.File;
import java.util.Arrays;

public class SecureFileCodec {

    protected Context context;

    SecureFileCodec(Context context) {
        this.context = context;
    }

    private void copyRange(byte[] from, int start, int end, byte[] to, int position)
    {
        for(int i = start;i < end;i++)
            to[i - start + position] = from[i];
    }

    byte[] decode(byte[] contents) {
        contents = CryptoUtil.decrypt(contents, CryptoUtil.getKey(context));
        if (contents == null)
            return null;
        // Subtracting the 64 fixed bytes recovers the original length, so partLen equals the
        // first-slice length that encode used. An empty original, stored as 64 bytes, also yields
        // null here.
        int len = contents.length - 15 - 17 - 16 - 16;
        if(len <= 0)
            return null;
        int partLen = len / 3;
        byte out[] = new byte[len];
        copyRange(contents, 15, partLen + 15, out, 0);
        copyRange(contents, partLen + 15 + 17, contents.length - 16 - 16, out, partLen);

        byte head[] = new byte[16];
        copyRange(contents, contents.length - 16, contents.length, head, 0);

        // Compares the stored trailing 16 bytes with a digest freshly computed over the
        // reassembled data, so a changed payload byte gives null.
        if (!Arrays.equals(head, CommonUtils.md5(out)))
            return null;

        return out;
    }

    byte[] encode(byte[] contents) {
        byte[] head = CommonUtils.md5(contents);
        byte[] out = new byte[contents.length + 15 + 16 + 17 + 16];
        byte[] rnd1 = CryptoUtil2.randomBytes(15);
        byte[] rnd2 = CryptoUtil2.randomBytes(16);
        byte[] rnd3 = CryptoUtil2.randomBytes(17);
        // For a 10-byte input, len is 3. Padding sits at 0-14, slice one at 15-17, padding at
        // 18-34, slice two at 35-41, padding at 42-57 and the digest at 58-73, making 74 bytes
        // before encryption.
        int len = contents.length / 3;
        // rnd1 + part1 + rnd3 + part2 + rnd2 + head
        copyRange(rnd1, 0, 15, out, 0);
        copyRange(contents, 0, len, out, 15);
        copyRange(rnd3, 0, 17, out, len + 15);
        copyRange(contents, len, contents.length, out, len + 15 + 17);
        copyRange(rnd2, 0, 16, out, contents.length + 15 + 17);
        copyRange(head, 0, 16, out, contents.length + 15 + 17 + 16);

        return CryptoUtil.encrypt(out, CryptoUtil.getKey(context));
    }

    public static class StoragePaths {

        public static File getDirectory(Context context, String sessionId, boolean ensure) {
            String outerPath = getCacheRoot(context) + sessionId + File.separator;
            if (ensure) {
                File outer = new File(outerPath);
                if (!outer.exists() || !outer.isDirectory()) {
                    outer.mkdirs();
                }
                return outer;
            } else {
                return new File(outerPath);
            }
        }

        public static String getFilePath(Context context, String key) {
            return getInternalRoot(context) + key;
        }

        public static void ensureRootDir(Context context) {
            File root = new File(getInternalRoot(context));
            if (!root.exists() || !root.isDirectory()) {
                root.mkdirs();
            }
        }

        public static String getCacheRoot(Context context) {
            File cache = context.getExternalCacheDir();
            if (cache != null) {
                // Creates the external cache subfolder when it is missing. Without an external
                // cache, the method falls back to the internal root, which it does not create.
                String cacheRoot = cache.getAbsolutePath() + File.separator + "mumu" + File.separator;
                File cacheGame = new File(cacheRoot);
                if (!cacheGame.exists() || !cacheGame.isDirectory()) {
                    cacheGame.mkdirs();
                }
                return cacheRoot;
            }
            return getInternalRoot(context);
        }

        public static String getFilesRoot(Context context) {
            File external = context.getExternalFilesDir("");
            if (external != null) {
                // The external files path is returned without being created.
                return external.getAbsolutePath() + File.separator + "mumu"
                       + File.separator;
            }
            return getCacheRoot(context);
        }

        public static String getInternalRoot(Context context) {
            return context.getFilesDir().getAbsolutePath() + File.separator + "mumu" + File.separator;
        }
    }
}
