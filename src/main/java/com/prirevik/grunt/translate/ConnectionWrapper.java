package com.prirevik.grunt.translate;

import java.io.IOException;

/**
 * Wraps the bytes of each message sent and received, for business logic such as compression or
 * encryption. This base passes them through unchanged.
 */
public class ConnectionWrapper {

    public byte[] wrapIn(byte[] data) throws IOException {
        return data;
    }

    public byte[] wrapOut(byte[] data) throws IOException {
        return data;
    }

    public void closeIn() {
    }

    public void closeOut() {
    }
}
