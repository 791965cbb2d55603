/*
 * Holds two process-wide static gates, both false until set, that together decide whether the
 * bridge proxies route calls to the shared library.
 */
package com.obbedex.services.bridge;

public class MuMuSharedClient {

    private static boolean mIsEnableSharedLibraryOuter;
    private static boolean mIsEnableSharedLibraryInner;

    public static boolean isEnableSharedLibrary() {
        // Both gates must be true; setting only one leaves the library disabled.
        return mIsEnableSharedLibraryOuter && mIsEnableSharedLibraryInner;

    }

    public static void setEnableSharedLibraryInner(boolean mIsEnableSharedLibraryInner) {
        MuMuSharedClient.mIsEnableSharedLibraryInner = mIsEnableSharedLibraryInner;
    }

    public static void setEnableSharedLibraryOuter(boolean mIsEnableSharedLibraryOuter) {
        MuMuSharedClient.mIsEnableSharedLibraryOuter = mIsEnableSharedLibraryOuter;
    }
}
