package com.prirevik.grunt.translate;

/**
 * Hands a received message to whoever listens for it.
 */
public interface MessageRouter {

    /**
     * @return whether a listener took the message
     */
    boolean route(GruntConnection connection, GruntMessage message);
}
