/*
 * Receives the privacy page outcome as a string, on accept or on reject.
 */
package com.obbedex.services.external;

public interface WebPrivacyResultCallback {
    void onConform(String jsonStr);

    void onReject(String jsonStr);
}
