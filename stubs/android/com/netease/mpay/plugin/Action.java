// Stand-in for NetEase's mpay plug-in (com.netease.mpay.plugin, outside code supplied by a host app):
// the action an executor handles.
package com.netease.mpay.plugin;

public enum Action {
    PAY
}
