package com.prirevik.grunt.translate;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Makes daemon threads named after a prefix and a number, so that a pool nobody shuts down does
 * not keep the program alive.
 */
class NamedThreadPool implements ThreadFactory {

    private final String prefix;

    private final AtomicInteger count = new AtomicInteger();

    NamedThreadPool(String prefix) {
        this.prefix = prefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, prefix + " " + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
