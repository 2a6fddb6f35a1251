package com.prirevik.grunt.translate;

import java.net.SocketAddress;

/**
 * One end of a grunt connection, sending messages and routing the ones received to listeners.
 */
public interface GruntConnection {

    void open() throws GruntException;

    void close();

    void send(GruntMessage message) throws GruntException;

    <M extends GruntMessage> void setListener(Class<M> msgClass, GruntListener<M> listener);

    SocketAddress getRemoteSocketAddress();
}
