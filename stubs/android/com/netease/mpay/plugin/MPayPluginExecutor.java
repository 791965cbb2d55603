// Stand-in for NetEase's mpay plug-in (com.netease.mpay.plugin, outside code supplied by a host app):
// the executor a host would register with MPayBridge. Nothing registers one here, so the mpay path stays off.
package com.netease.mpay.plugin;

public interface MPayPluginExecutor {
    boolean isSupport();

    void execute(String param, Callback callback);

    Action getAction();
}
