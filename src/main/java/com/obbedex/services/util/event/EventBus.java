/*
 * Provides a shared GLOBAL dispatcher and a factory for named dispatchers whose calls must run on
 * the main looper's thread.
 */
package com.obbedex.services.util.event;

import android.os.Looper;

import com.obbedex.services.external.hex.EventDispatcher;

/**
 * 事件发布订阅模式统一调度
 */
public final class EventBus {
    public static final EventDispatcher GLOBAL = create("GLOBAL");

    /**
     * 生成一个默认的事件调度实例
     */
    public static EventDispatcher create(String tag) {
        return new EventBusImpl(tag, Looper.getMainLooper().getThread().getId());
    }
}
