/*
 * Receives an ApiEndpoint source together with its ResultCallback2 result.
 */
package com.obbedex.services.external.hex;

public interface ResultCallback {
    void process(ApiEndpoint source, ResultCallback2 result);
}
