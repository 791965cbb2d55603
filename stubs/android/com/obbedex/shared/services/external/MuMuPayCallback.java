// Stand-in for the MuMu shared-SDK app (com.obbedex.shared.sdk, outside code, not installed here):
// the shared SDK's pay callback.
package com.obbedex.shared.services.external;

public interface MuMuPayCallback {
    void onFinished(int resultCode);
}
