// Stand-in for the MuMu shared-SDK app (com.obbedex.shared.sdk, outside code, not installed here):
// the shared SDK's login callback.
package com.obbedex.shared.services.external;

public interface MuMuLoginCallback {
    void onEvent(MuMuLoginInfo muMuLoginInfo);
}
