package com.prirevik.grunt.translate;

/**
 * Receives the messages of one class.
 */
public interface GruntListener<M extends GruntMessage> {

    void onMessage(GruntConnection connection, M message);
}
