package com.obbedex.services.bridge;

/**
 * Constants for the shared SDK bridge.
 */
public final class SharedConstants {

    /**
     * Package name of the shared SDK, used to look up its installed version.
     */
    public static final String SHARED_PACKAGE_NAME = "com.obbedex.shared.sdk";

    /**
     * Holds constants only and is never instantiated.
     */
    private SharedConstants() {}
}
