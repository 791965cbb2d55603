/*
 * Immutable record of one handler call made by post, holding the event, the observer that handled
 * it, the annotation key and the handler's return value.
 */
package com.obbedex.services.util.event;

/**
 * 事件分发结果
 * @param <T>事件类型
 */
public final class EventResult<T> {
    public final T event;
    public final Object subscriber;
    public final String key;
    public final Object result;

    EventResult(T event, Object subscriber, String key, Object result) {
        this.event = event;
        this.subscriber = subscriber;
        this.key = key;
        this.result = result;
    }
}
