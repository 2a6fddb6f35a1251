package com.prirevik.pirates;

/**
 * Asks the network worker to connect to the host
 */
class ConnectTask implements Runnable {
    final NetworkProvider owner;
    
    /**
     * Creates a new connect task for the given provider
     * @param owner
     */
    ConnectTask(NetworkProvider owner) {
        this.owner = owner;
    }
    
    /**
     * Attempts to connect
     */
    @Override
    public void run() {
        // This only delegates to the worker. This task records no state and ignores the outcome.
        owner.worker.connect();
    }
}
