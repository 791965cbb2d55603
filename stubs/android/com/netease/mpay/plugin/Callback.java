// Stand-in for NetEase's mpay plug-in (com.netease.mpay.plugin, outside code supplied by a host app):
// the callback a plug-in executor answers through. No plug-in is present here.
package com.netease.mpay.plugin;

public interface Callback {
    void invoke(int code, String data);
}
