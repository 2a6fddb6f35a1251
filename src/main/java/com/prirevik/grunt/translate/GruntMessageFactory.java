package com.prirevik.grunt.translate;

import com.prirevik.grunt.translate.util.GruntInputStream;

import java.io.IOException;

/**
 * Turns the bytes of one received message into a message.
 */
public interface GruntMessageFactory {

    /**
     * @return the message, or null for an unknown type
     */
    GruntMessage readMessage(GruntInputStream in) throws IOException;
}
