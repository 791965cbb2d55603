/*
 * Static logging front end over Logger2 that uses a shared default tag when none is given. Debug
 * and warn messages go through only while debugEnabled is true; info and error always go through.
 */
package com.obbedex.services.external.hex;

public class SdkLog {
    /**
     * Off by default, so warnings are dropped along with debug output until this is set.
     */
    public static boolean debugEnabled = false;

    public static void logDebug(String msg) {
        logDebug("UniMatrixSDK", msg);
    }

    public static void logDebug(String tag, String msg) {
        if (debugEnabled) {
            Logger2.debug(tag, msg);
        }
    }

    public static void logInfo(String msg) {
        logInfo("UniMatrixSDK", msg);
    }

    public static void logInfo(String tag, String msg) {
        Logger2.info(tag, msg);
    }

    public static void logWarn(String msg) {
        logWarn("UniMatrixSDK", msg);
    }

    public static void logWarn(String tag, String msg) {
        if (debugEnabled) {
            Logger2.warn(tag, msg);
        }
    }

    public static void logError(String msg) {
        logError("UniMatrixSDK", msg);
    }

    public static void logError(String tag, String msg) {
        Logger2.error(tag, msg);
    }
}
