/*
 * Receives a verification outcome: a cancel, or success with a result string.
 */
package com.obbedex.services.external;

public interface WebVerifyCallback {
    void onCancel();

    void onSuccess(String result);
}
