/*
 * Declares the operations a JavaScript bridge implementation supplies: attaching to a WebView,
 * loading pages, dispatching and sending messages, answering callbacks by id, and registering or
 * removing named events. Every method is abstract, so the class holds no state or behaviour of its
 * own.
 */
package com.obbedex.services.external.hex;

import android.content.Context;
import android.webkit.WebView;

import org.json.JSONObject;

/**
 * Javascript的实际处理类
 *
 */
public abstract class JsBridgeHandler {

    public abstract void attachWebView(Context context, WebView webView, boolean useX5BridgeInterface);

    public abstract void dispatchMessage(MarkerInterface jsMessage);

    public abstract void init(Context context);

    public abstract void invokeCallback(String callbackId);

    public abstract void invokeCallbackWithData(String callbackId, JSONObject data);

    public abstract void loadPage(Context context, String url);

    public abstract void registerEvent(String event);

    public abstract void sendData(JSONObject data);

    public abstract void sendMessage(String jsCodeJo);

    public abstract void sendMessageWithData(String event, JSONObject data);

    public abstract void unregisterEvent(String event);
}
