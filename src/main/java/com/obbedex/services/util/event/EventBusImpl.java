/*
 * Delivers events to registered observers by reflection. register scans an observer's class
 * hierarchy once for methods carrying MethodMeta, keyed by their single parameter type. post then
 * calls, on each observer, the method whose parameter class equals the event's runtime class, and
 * gathers the return values as EventResult objects. The handler caches are static and shared by
 * every instance, while each instance keeps its own observer list. post and unregister throw
 * IllegalThreadStateException when called off the thread whose id was given at construction, and
 * register does too unless paused.
 */
package com.obbedex.services.util.event;

import com.obbedex.services.external.hex.EventDispatcher;
import com.obbedex.services.external.hex.Logger2;
import com.obbedex.services.external.hex.MethodMeta;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 事件分发的具体实现
 */
final class EventBusImpl implements EventDispatcher {
    /**
     * Maps an observer class to its event-type-to-handler map. It is filled by
     * findSubscriberMethods and has no removal path, so each class is scanned at most once and its
     * entry outlives its observers.
     */
    private static final HashMap<Class, Map<Class, Method>> subscriberMethods = new HashMap<>();
    /**
     * Keeps each handler's annotation so post can read value() for logging and key() for the
     * result.
     */
    private static final HashMap<Method, MethodMeta> methodAnnotations = new HashMap<>();
    private final String tag;
    private final long threadId;
    private final List<Object> observers = new ArrayList<>();
    /**
     * While true, register ignores calls and post returns an empty list; unregister still works.
     */
    private boolean paused;

    EventBusImpl(String tag, long threadId) {
        this.tag = tag;
        this.threadId = threadId;
    }

    /**
     * 解析订阅Observer的事件
     * @param observerClass observer类型
     */
    private static void findSubscriberMethods(Class observerClass) {
        if (subscriberMethods.containsKey(observerClass)) {
            return;
        }
        Map<Class, Method> methods = new HashMap<>();
        Class clazz = observerClass;
        // Walks from the concrete class up to, but not including, Object, so handlers declared in
        // superclasses are found too. getDeclaredMethods includes private methods, which is why
        // post calls setAccessible.
        while (clazz != Object.class) {
            Method[] declaredMethods = clazz.getDeclaredMethods();
            for (Method method : declaredMethods) {
                if (!method.isAnnotationPresent(MethodMeta.class)) {
                    continue;
                }
                Class[] params = method.getParameterTypes();
                if (params.length != 1) {
                    throw new EventBusException("Observer function should contain one argument");
                }
                // Each event type may have only one handler across the whole hierarchy; a second
                // annotated method with the same parameter type, such as an annotated override,
                // throws instead of replacing the first. Because the throw comes before the class
                // is cached, registering that class again rescans it and throws again.
                if (!methods.containsKey(params[0])) {
                    methods.put(params[0], method);
                    methodAnnotations.put(method, method.getAnnotation(MethodMeta.class));
                } else {
                    throw new EventBusException("Event type " + params[0].getSimpleName() + " has already been setDelegate!");
                }
            }
            clazz = clazz.getSuperclass();
        }
        subscriberMethods.put(observerClass, methods);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void register(Object observer) {
        if (paused) {
            return;
        }

        if (Thread.currentThread().getId() != threadId) {
            throw new IllegalThreadStateException("setDelegate should only be called in ui thread");
        }
        // contains uses equals, so two distinct observers that compare equal count as duplicates.
        if (observers.contains(observer)) {
            throw new RuntimeException("Observer " + observer.toString() + " has already bean setDelegate!");
        }
        // Scanning comes before adding, so an observer whose class is malformed throws and is
        // never added.
        findSubscriberMethods(observer.getClass());
        observers.add(observer);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Object> List<EventResult<T>> post(T event) {
        if (Thread.currentThread().getId() != this.threadId) {
            throw new IllegalThreadStateException("post should only be called in ui thread");
        }
        if (paused) {
            return new ArrayList<>();
        }

        // Lookup uses the exact runtime class: an event whose class is a subclass of a handler's
        // parameter type does not reach that handler.
        final Class eventType = event.getClass();
        final long startTime = System.nanoTime();
        Logger2.debug(tag, String.format(Locale.US, ">>>post[%s][%d][event]%s", eventType.getSimpleName(), startTime, event));

        //防止在事件处理中修改订阅接收者,导致异常
        List<Object> observers = (List) ((ArrayList) this.observers).clone();
        List<EventResult<T>> resultList = new ArrayList<>();
        for (final Object observer : observers) {
            // methodMap is never null here, because register scanned each observer's class before
            // adding it.
            Map<Class, Method> methodMap = subscriberMethods.get(observer.getClass());
            if (!methodMap.containsKey(eventType)) {
                continue;
            }
            final Method method = methodMap.get(eventType);
            // Any throwable, including the InvocationTargetException that wraps a handler's own
            // exception, is logged; that observer is left out of the results and the rest still
            // run.
            try {
                MethodMeta annotation = methodAnnotations.get(method);
                if (annotation != null) {
                    final String subscriberInfo = String.format(Locale.US, "<<<observer[%s@%s][%d][subscriber]%s", eventType.getSimpleName(), observer.getClass().getSimpleName(), startTime, annotation.value());
                    Logger2.info(tag, subscriberInfo);
                }

                method.setAccessible(true);
                // For a void handler, invoke returns null, so result is null.
                EventResult<T> result = new EventResult<>(event, observer, methodAnnotations.get(method).key(), method.invoke(observer, event));
                resultList.add(result);
            } catch (Throwable e) {
                Logger2.error(e);
            }
        }

        // Results follow registration order and skip observers with no handler for this event
        // type.
        return resultList;
    }

    @Override
    public void unregister(Object observer) {
        Logger2.debug("EventBusImpl", "unregister: observer = " + observer);
        if (Thread.currentThread().getId() != this.threadId) {
            throw new IllegalThreadStateException("unregister should only be called in ui thread");
        }
        // Removing an observer that isn't registered does nothing; its class's cached handlers
        // stay in the static map.
        observers.remove(observer);
        if (observers != null) {
            Logger2.debug("EventBusImpl", "unregister: mObservers size = " + observers.size());
        }
    }
}
