package com.prirevik.grunt.translate.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Packs and unpacks the values of grunt messages. Ints are four bytes, little-endian; strings are
 * a packed length followed by their UTF-8 bytes; booleans are one byte.
 */
public final class PackingUtils {

    private PackingUtils() {
    }

    public static void packInt(OutputStream out, int value) throws IOException {
        out.write(value);
        out.write(value >>> 8);
        out.write(value >>> 16);
        out.write(value >>> 24);
    }

    /**
     * @throws EOFException if the stream ends before four bytes are read
     */
    public static int unpackInt(InputStream in) throws IOException {
        int value = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int b = in.read();
            if (b < 0) {
                throw new EOFException("End of stream while reading an int");
            }
            value |= b << shift;
        }
        return value;
    }

    /**
     * A null string, such as a device id the phone doesn't give, is packed as the empty string.
     */
    public static void packString(OutputStream out, String value) throws IOException {
        byte[] data = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
        packInt(out, data.length);
        out.write(data);
    }

    public static String unpackString(InputStream in) throws IOException {
        return unpackString(in, Integer.MAX_VALUE);
    }

    /**
     * @throws IOException if the packed length is negative or longer than max
     */
    public static String unpackString(InputStream in, int max) throws IOException {
        int length = unpackInt(in);
        if (length < 0 || length > max) {
            throw new IOException("Invalid string length " + length);
        }
        byte[] data = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(data, read, length - read);
            if (n < 0) {
                throw new EOFException("End of stream while reading a string");
            }
            read += n;
        }
        return new String(data, StandardCharsets.UTF_8);
    }

    public static void packBoolean(OutputStream out, boolean value) throws IOException {
        out.write(value ? 1 : 0);
    }

    public static boolean unpackBoolean(InputStream in) throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new EOFException("End of stream while reading a boolean");
        }
        return b != 0;
    }
}
