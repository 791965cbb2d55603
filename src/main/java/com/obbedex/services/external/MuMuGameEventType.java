/*
 * Kinds of game role event passed to uploadGameEvent.
 */
package com.obbedex.services.external;

public enum MuMuGameEventType {
    LOGIN_SUCCESS,
    ROLE_CREATE_SUCCESS,
    ROLE_UPGRADE,
    ROLE_REPORT
}
