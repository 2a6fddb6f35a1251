package com.prirevik.grunt.translate;

/**
 * A server accepting grunt connections and routing their messages to its listeners.
 */
public interface GruntServer {

    void start() throws GruntException;

    void stop() throws GruntException;

    <M extends GruntMessage> void setListener(Class<M> msgClass, GruntListener<M> listener);
}
