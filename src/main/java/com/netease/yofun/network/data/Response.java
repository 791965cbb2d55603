package com.netease.yofun.network.data;

/** Base of the parsed response bodies. */
public class Response {

    public Response() {
    }
}
