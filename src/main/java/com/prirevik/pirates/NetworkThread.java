package com.prirevik.pirates;

import android.util.Log;

import com.prirevik.grunt.translate.ConnectionWrapper;
import com.prirevik.grunt.translate.GruntException;
import com.prirevik.grunt.translate.GruntTCPConnection;
import com.prirevik.grunt.translate.MessageFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The network worker: runs the tasks posted to it one at a time, in order. While a connect or a
 * close is under way the tasks wait until the connection's listener enables them again. A new
 * worker starts once the one before it has closed its connection and ended.
 */
final class NetworkThread extends Thread {
    
    /**
     * Runs the connection's listener calls on the thread that makes them.
     */
    private static final Executor DIRECT = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };
    
    final NetworkProvider owner;
    
    volatile boolean tasksEnabled = true;
    
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<Runnable>();
    
    private volatile boolean accepting = true;
    
    private volatile boolean running = true;
    
    private NetworkThread previous;
    
    NetworkThread(NetworkProvider owner, NetworkThread previous) {
        super("NetworkThread");
        this.owner = owner;
        this.previous = previous;
        setDaemon(true);
    }
    
    void post(Runnable task) {
        if (accepting) {
            tasks.add(task);
        }
    }
    
    boolean isAccepting() {
        return accepting;
    }
    
    /**
     * Closes the connection and ends the worker once the tasks posted before have run.
     */
    void finish() {
        post(new Runnable() {
            @Override
            public void run() {
                if (owner.connection != null) {
                    // An open connection reports its close; the worker ends after that.
                    tasksEnabled = owner.connectionState != 0;
                    owner.connection.close();
                    owner.connection = null;
                }
                running = false;
            }
        });
        accepting = false;
    }
    
    /**
     * Opens the connection to the game server, unless it is open already. A failed connect
     * leaves the state closed, and the queue goes on. A connect task left on a worker that has
     * been replaced reaches the new worker here, and leaves the connecting to it.
     */
    void connect() {
        if (owner.connectionState == 0 || Thread.currentThread() != this) {
            return;
        }
        tasksEnabled = false;
        try {
            GruntTCPConnection connection = new GruntTCPConnection(NetworkConfig.host, NetworkConfig.port,
                    MessageFactory.getInstance(), DIRECT, new ConnectionStateListener(this),
                    NetworkConfig.timeout * 1000, ConnectionWrapper.class, 0, false);
            owner.connection = connection;
            connection.open();
        } catch (GruntException e) {
            if (NetworkConfig.DEBUG) Log.e("NETWORKPROVIDER", "connect error: " + e.getMessage());
            owner.connectionState = 2;
            tasksEnabled = true;
        }
    }
    
    @Override
    public void run() {
        try {
            if (previous != null) {
                previous.join();
                previous = null;
            }
            while (running) {
                tasks.take().run();
                while (!tasksEnabled) {
                    Thread.sleep(10);
                }
            }
        } catch (InterruptedException e) {
            // the worker ends
        }
    }
}
