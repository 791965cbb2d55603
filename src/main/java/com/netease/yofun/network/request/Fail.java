/*
 * Callback that Request posts through postToMain with its error code and message.
 */
package com.netease.yofun.network.request;

public interface Fail {
    void onFail(int code, String msg);
}
