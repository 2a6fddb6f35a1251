package com.prirevik.grunt.translate;

/**
 * Told when a connection opens and closes.
 */
public interface GruntConnectionListener {

    void onOpen(GruntConnection connection);

    void onClose(GruntConnection connection);
}
