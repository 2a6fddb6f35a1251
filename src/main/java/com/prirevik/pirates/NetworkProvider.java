package com.prirevik.pirates;

import android.os.Environment;
import android.util.Log;

import com.prirevik.grunt.translate.GruntConnection;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

/**
 * The app's one network session. Every report to the game server is posted as a task to the
 * worker, which runs them one at a time, in order.
 */
public final class NetworkProvider {
    
    private static final NetworkProvider INSTANCE = new NetworkProvider();
    
    NetworkThread worker;
    
    /**
     * 0 while the connection is open, 2 while it is closed.
     */
    volatile int connectionState = 2;
    
    volatile GruntConnection connection;
    
    String prefix;
    String sessionId;
    String authToken;
    long startTime;
    
    private NetworkProvider() {
    }
    
    public static NetworkProvider getInstance() {
        return INSTANCE;
    }
    
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
    
    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }
    
    /**
     * Starts the worker, unless it is still running, and connects with a fresh session.
     */
    public synchronized void start() {
        if (worker == null || !worker.isAccepting()) {
            worker = new NetworkThread(this, worker);
            worker.start();
        }
        sessionId = UUID.randomUUID().toString();
        startTime = System.currentTimeMillis();
        post(new ConnectTask(this));
    }
    
    /**
     * Reports the boot, and the crash trace StackTraceReporter left, if any.
     */
    public void requestSync() {
        post(new AppBootTask(this));
        
        File trace = new File(Environment.getExternalStorageDirectory(), StackTraceReporter.STACKTRACE_FILE);
        if (trace.exists()) {
            StringBuilder text = new StringBuilder();
            try {
                FileReader reader = new FileReader(trace);
                char[] buffer = new char[4096];
                for (int n = reader.read(buffer); n != -1; n = reader.read(buffer)) {
                    text.append(buffer, 0, n);
                }
                reader.close();
            } catch (IOException e) {
                if (NetworkConfig.DEBUG) Log.e("NETWORKPROVIDER", "read stack trace error: " + e.getMessage());
            }
            post(new ErrorMessageTask(this, text.toString()));
            trace.delete();
        }
    }
    
    /**
     * Connects again when the connection is closed.
     */
    public void refresh() {
        if (connectionState == 2) {
            post(new ConnectTask(this));
        }
    }
    
    /**
     * Reports the finish, then closes the connection and ends the worker.
     */
    public synchronized void stop() {
        post(new AppFinishedTask(this));
        if (worker != null) {
            worker.finish();
        }
    }
    
    public void updateSettings(boolean canVibrate, boolean playAudio, boolean showInstructions) {
        post(new SettingsTask(this, showInstructions, playAudio, canVibrate));
    }
    
    public void submitLevelResult(int level, boolean won, int time) {
        post(new LevelFinishedTask(this, level, won, time));
    }
    
    public void authenticate(String extensions, String model, String version, String screen) {
        post(new HardwareContextTask(this, extensions, model, version, screen));
    }
    
    /**
     * Tasks posted before start or after stop are dropped.
     */
    private void post(Runnable task) {
        NetworkThread w = worker;
        if (w != null) {
            w.post(task);
        }
    }
}
