// Stand-in for the MuMu shared-SDK app (com.obbedex.shared.sdk, outside code, not installed here):
// the shared SDK's quit callback.
package com.obbedex.shared.services.external;

public interface MuMuQuitCallback {
    void onCancel();

    void onConfirm();
}
