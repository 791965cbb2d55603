/*
 * Supplies the signed-in session's credential id wherever an Android id is requested through the
 * AndroidIdOverrider hook. It returns an empty string when there is no id or the lookup throws.
 */
package com.obbedex.services.external.hex;

import com.netease.gpdd.fcount.AndroidIdOverrider;

public final class AndroidIdProvider implements AndroidIdOverrider {
    public static final AndroidIdProvider instance = new AndroidIdProvider();

    private AndroidIdProvider() {
    }

    @Override
    public String getAndroidId() {
        String credentialId = "";
        try {
            credentialId = UserSessionManager.getInstance().getCredentialId();
            if (credentialId != null) {
                return credentialId;
            }
        } catch (Throwable throwable) {
        }
        return "";
    }
}
