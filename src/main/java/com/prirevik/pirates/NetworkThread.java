package com.prirevik.pirates;

import android.util.Log;

import com.prirevik.grunt.translate.ConnectionWrapper;
import com.prirevik.grunt.translate.GruntException;
import com.prirevik.grunt.translate.GruntTCPConnection;
import com.prirevik.grunt.translate.MessageFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The network worker: runs the tasks posted to it one at a time, in order. While a connect is
 * under way the tasks wait until the connection's listener enables them again.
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
    
    NetworkThread(NetworkProvider owner) {
        super("NetworkThread");
        this.owner = owner;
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
                    owner.connection.close();
                    owner.connection = null;
                }
                owner.connectionState = 2;
                running = false;
            }
        });
        accepting = false;
    }
    
    /**
     * Opens the connection to the game server, unless it is open already. A failed connect
     * leaves the state closed, and the queue goes on.
     */
    void connect() {
        if (owner.connectionState == 0) {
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
            while (running) {
                Runnable task = tasks.take();
                while (!tasksEnabled) {
                    Thread.sleep(10);
                }
                task.run();
            }
        } catch (InterruptedException e) {
            // the worker ends
        }
    }
}
