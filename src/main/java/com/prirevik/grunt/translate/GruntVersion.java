package com.prirevik.grunt.translate;

/**
 * The body formats of grunt messages: V1 and the current one.
 */
public enum GruntVersion {
    V1, CURRENT
}
