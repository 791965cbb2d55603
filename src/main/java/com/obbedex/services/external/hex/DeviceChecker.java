/*
 * Decides whether the device runs an x86 or x86-64 system. It first matches a fixed set of build
 * IDs, and otherwise reads the machine field from the ELF header of the system libc.
 */
package com.obbedex.services.external.hex;

import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DeviceChecker {
    /**
     * Matches Build.ID exactly against three literal IDs. Any match makes isX86Arch return true
     * without touching the file system.
     */
    public static boolean isSpecialBuild() {
        return "V417IR".equals(Build.ID) || "PI".equals(Build.ID) || "W528JS".equals(Build.ID);
    }

    public static boolean isX86Arch() {
        if (isSpecialBuild()) {
            return true;
        }
        // Resolves under the system root directory. When the file does not exist, the method
        // returns false.
        File libc = new File(Environment.getRootDirectory(), "lib/libc.so");
        boolean result = false;

        if (libc.exists()) {
            RandomAccessFile randomAccessFile = null;
            try {
                randomAccessFile = new RandomAccessFile(libc, "r");
                // The two-byte machine field starts at offset 18 of an ELF header. A file too
                // short for readFully throws, which lands in the catch and leaves result false.
                randomAccessFile.seek(18);
                byte[] bytes = new byte[2];
                randomAccessFile.readFully(bytes);

                // ELF文件的第18、19字节为e_machine字段，按小端序组成一个短整型
                int machine = (bytes[0] & 0xff) | ((bytes[1] & 0xff) << 8);
                // e_machine    3：EM_386      Intel 80386
                //              62：EM_X86_64  AMD64
                result = machine == 3 || machine == 62;
            } catch (IOException e) {
                Logger2.logException(e);
            } finally {
                if (randomAccessFile != null) {
                    try {
                        randomAccessFile.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
        return result;
    }
}
