/*
 * Reports the init outcome to the game: success, failure, and privacy agreement.
 */
package com.obbedex.services.external;

public interface MuMuInitCallback {
    void onFailed();

    void onPrivacyResult(boolean agree);

    void onSuccess();
}
