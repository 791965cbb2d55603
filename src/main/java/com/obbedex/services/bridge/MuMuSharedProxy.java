/*
 * Lets each bridge proxy report whether the shared library path is active.
 */
package com.obbedex.services.bridge;

public interface MuMuSharedProxy {
    boolean enableSharedLibrary();
}
