package com.prirevik.grunt.translate;

/**
 * Tries the first router, then the second if the first did not take the message.
 */
class StackedMessageRouter implements MessageRouter {

    private final MessageRouter first;

    private final MessageRouter second;

    StackedMessageRouter(MessageRouter first, MessageRouter second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean route(GruntConnection connection, GruntMessage message) {
        return first.route(connection, message) || second.route(connection, message);
    }
}
