package com.prirevik.grunt.translate;

/**
 * A failure of a grunt connection or server.
 */
public class GruntException extends Exception {

    private static final long serialVersionUID = 1L;

    public GruntException(String message) {
        super(message);
    }

    public GruntException(String message, Throwable cause) {
        super(message, cause);
    }
}
