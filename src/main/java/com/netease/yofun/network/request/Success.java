/*
 * Callback that Request posts through postToMain with the parsed response.
 */
package com.netease.yofun.network.request;

public interface Success<T> {
    void onSuccess(T data);
}
