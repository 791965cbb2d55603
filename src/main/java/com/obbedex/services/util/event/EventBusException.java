/*
 * Unchecked error raised in this package when an observer's annotated handler methods are
 * malformed.
 */
package com.obbedex.services.util.event;

/**
 * 基础状态异常
 */
public final class EventBusException extends RuntimeException {
    EventBusException(String msg) {
        super(msg);
    }
}
