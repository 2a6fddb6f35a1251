/*
 * Dispatches each message to the one listener kept for its exact class; route returns false for
 * null or unlisted messages, so a stacked router can try the next.
 */
package com.prirevik.grunt.translate;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Routes each message to the listener set for its class.
 */
public class BasicMessageRouter implements MessageRouter {

    private final Map<Class<?>, GruntListener<?>> listeners = new ConcurrentHashMap<>();

    public <M extends GruntMessage> void setListener(Class<M> msgClass, GruntListener<M> listener) {
        listeners.put(msgClass, listener);
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean route(GruntConnection connection, GruntMessage message) {
        if (message == null) {
            return false;
        }
        // Lookup uses the exact runtime class, so a listener set for a superclass misses
        // subclasses.
        GruntListener<GruntMessage> listener = (GruntListener<GruntMessage>) listeners.get(message.getClass());
        if (listener == null) {
            return false;
        }
        listener.onMessage(connection, message);
        return true;
    }
}
