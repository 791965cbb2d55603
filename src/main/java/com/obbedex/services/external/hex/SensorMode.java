/*
 * Three fixed mode constants, compared by identity like any Java enum.
 */
package com.obbedex.services.external.hex;

public enum SensorMode {

    V1_SENSOR_ONLY, V2_FCOUNT_ONLY, V3_BOTH, ;
}
