package com.prirevik.pirates;

/**
 * Stores any of the configuration data needed to make a connection
 */
public final class NetworkConfig {
    private NetworkConfig() {}
    
    /**
     * DEBUG gates all logging in the network code. It is not final, so it can be changed at
     * runtime.
     */
    public static boolean DEBUG = false;
    public static String host = "game-server.example";
    public static int port = 1518;
    public static int timeout = 40;
    /**
     * This value is sent as the build number in the boot message.
     */
    public static int clientVersion = 2;
}
