/*
 * Contract for registering and unregistering subscriber objects and for posting an event that
 * returns a list of results.
 */
package com.obbedex.services.external.hex;

import com.obbedex.services.util.event.EventResult;

import java.util.List;

public interface EventDispatcher {
    void register(Object thiz);
    void unregister(Object thiz);
    <T> List<EventResult<T>> post(T event);
}
