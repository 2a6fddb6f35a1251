package com.prirevik.grunt.translate;

/**
 * Opens the package's TCP server to the tests of other packages. It calls its listeners on its
 * network thread, so they see the messages in the order they arrive.
 */
public final class LoopbackServer {

    private LoopbackServer() {
    }

    public static GruntServer open(int port) throws GruntException {
        return new GruntNIOTCPServer(port, MessageFactory.getInstance(), Runnable::run, new GruntConnectionListener() {
            @Override
            public void onOpen(GruntConnection connection) {
            }

            @Override
            public void onClose(GruntConnection connection) {
            }
        }, ConnectionWrapper.class, 0, false, 1);
    }
}
