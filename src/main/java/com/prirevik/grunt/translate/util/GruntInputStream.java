package com.prirevik.grunt.translate.util;

import java.io.ByteArrayInputStream;

/**
 * The bytes of one received message; available() is what is left of them.
 */
public class GruntInputStream extends ByteArrayInputStream {

    public GruntInputStream(byte[] data) {
        super(data);
    }
}
