/*
 * Records an uncaught exception's stack trace to a file on external storage, then hands the
 * exception to the default handler that was installed when this reporter was constructed. A
 * failure while writing is swallowed and logged only in debug mode, and the finally block still
 * forwards the exception.
 */
package com.prirevik.pirates;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes unhandled exceptions to a stack trace file on external storage,
 * then passes them on to the previous default handler
 */
final class StackTraceReporter implements Thread.UncaughtExceptionHandler {
    
    final static String STACKTRACE_FILE = "pirates.stacktrace";
    
    private final Thread.UncaughtExceptionHandler defaultHandler;
    
    public final static String buildType = "test";
    
    public StackTraceReporter() {
        // The handler is captured once here, so the one passed on to is whichever was in place
        // when this object was created, not when the exception occurs.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }
    
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            String stackTrace = sw.toString();
            pw.close();
            
            File trace = new File(Environment.getExternalStorageDirectory(), STACKTRACE_FILE);
            trace.createNewFile();
            // FileWriter without append overwrites the file, so only the latest trace is kept.
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(trace));
            bufferedWriter.write(stackTrace);
            bufferedWriter.flush();
            bufferedWriter.close();
        } catch (Exception e) {
            if (NetworkConfig.DEBUG) {
                Log.e("EXCEPTIONREPORTER", e.getMessage() + "");
            }
        } finally {
            defaultHandler.uncaughtException(thread, ex);
        }
    }
}
