/*
 * Payment outcomes, each mapped to an integer code.
 */
package com.obbedex.services.external.hex;

public enum PayResult {
    SUCCESS,
    FAILED,
    PAYING,
    CANCELED,
    CHARGE_SDK_COIN;

    /**
     * CANCELED and FAILED share code 1, and PAYING falls to the default, 2.
     */
    public int getCode() {
        switch (this) {
            case SUCCESS:
                return 0;
            case CANCELED:
            case FAILED:
                return 1;
            case CHARGE_SDK_COIN:
                return 4;
            default:
                return 2;
        }
    }
}
