// Stand-in for the MuMu shared-SDK app (com.obbedex.shared.sdk, outside code, not installed here):
// the shared SDK's init callback.
package com.obbedex.shared.services.external;

public interface MuMuInitCallback {
    void onFailed();

    void onPrivacyResult(boolean agree);

    void onSuccess();
}
