package com.prirevik.grunt.translate.util;

import java.io.ByteArrayOutputStream;

/**
 * Collects the bytes of one message being written.
 */
public class GruntOutputStream extends ByteArrayOutputStream {

    /**
     * @return a copy of the bytes written so far
     */
    public byte[] getBytes() {
        return toByteArray();
    }
}
