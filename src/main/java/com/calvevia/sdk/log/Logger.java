package com.calvevia.sdk.log;

import android.util.Log;

/**
 * 日志：debug() 给游戏方看的日志，dev() 开发调试日志
 */
public final class Logger {
    private static final Logger DEBUG = new Logger("ChannelSdk");
    private static final Logger DEV = new Logger("ChannelSdk-dev");

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static Logger debug() {
        return DEBUG;
    }

    public static Logger dev() {
        return DEV;
    }

    public void i(String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public void e(String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public void log(int code, String msg) {
        Log.w(tag, "[" + code + "] " + msg);
    }
}
