// Stand-in for the MuMu shared-SDK app (com.obbedex.shared.sdk, outside code, not installed here):
// the shared SDK's global event callback.
package com.obbedex.shared.services.external;

public interface MuMuGlobalEventCallback {
    void isShowingSdkUI(boolean isShowing);

    void onLogout(int logoutType);
}
