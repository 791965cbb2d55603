package com.netease.yofun.network.data;

/**
 * response from pay
 */

public class PayResponse extends Response {

    /**
     * Adds no fields of its own. Only what Response holds is available.
     */
    public PayResponse() {
    }
}
