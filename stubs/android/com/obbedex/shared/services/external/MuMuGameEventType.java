// Stand-in for the MuMu shared-SDK app (com.obbedex.shared.sdk, outside code, not installed here):
// the game-event types of the shared SDK, same as the local com.obbedex.services.external.MuMuGameEventType.
package com.obbedex.shared.services.external;

public enum MuMuGameEventType {
    LOGIN_SUCCESS,
    ROLE_CREATE_SUCCESS,
    ROLE_UPGRADE,
    ROLE_REPORT
}
