package com.obbedex.services.external.hex;

public class SdkLog {
    public static boolean debugEnabled = false;

    public static void logDebug(String str) {
        logDebug("UniMatrixSDK", str);
    }

    public static void logDebug(String str, String str2) {
        if (debugEnabled) {
            Logger2.debug(str, str2);
        }
    }

    public static void logInfo(String str) {
        logInfo("UniMatrixSDK", str);
    }

    public static void logInfo(String str, String str2) {
        Logger2.info(str, str2);
    }

    public static void logWarn(String str) {
        logWarn("UniMatrixSDK", str);
    }

    public static void logWarn(String str, String str2) {
        if (debugEnabled) {
            Logger2.warn(str, str2);
        }
    }

    public static void logError(String str) {
        logError("UniMatrixSDK", str);
    }

    public static void logError(String str, String str2) {
        Logger2.error(str, str2);
    }
}
