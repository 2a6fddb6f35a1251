/*
 * Checks that the reporter writes an exception's trace to pirates.stacktrace on external storage
 * and then hands the exception to the earlier default handler. A recording lambda is set as the
 * default before the reporter is built, so passedOn shows what was handed on; ScreenTest restores
 * the real default afterwards. The test calls uncaughtException directly on its own thread instead
 * of throwing.
 */
package com.prirevik.pirates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An uncaught exception's trace is saved on external storage, then passed on.
 */
@RunWith(RobolectricTestRunner.class)
public class StackTraceReporterTest extends ScreenTest {

    private final List<Throwable> passedOn = new ArrayList<Throwable>();

    private final File trace = new File(Environment.getExternalStorageDirectory(), "pirates.stacktrace");

    private StackTraceReporter reporter;

    @Before
    public void installAfterARecordingHandler() {
        // Set before the reporter is built, so this lambda is the default handler whenever the
        // reporter looks it up.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> passedOn.add(ex));
        reporter = new StackTraceReporter();
    }

    private Throwable crash(String message) {
        Throwable ex = new IllegalStateException(message);
        reporter.uncaughtException(Thread.currentThread(), ex);
        return ex;
    }

    @Test
    public void traceIsSavedThenPassedOn() throws IOException {
        Throwable ex = crash("sunk");
        String saved = new String(Files.readAllBytes(trace.toPath()), StandardCharsets.UTF_8);
        assertTrue(saved, saved.startsWith("java.lang.IllegalStateException: sunk"));
        // The saved trace includes the frame of crash(), where the exception was created.
        assertTrue(saved, saved.contains("at " + getClass().getName() + ".crash("));
        assertEquals(Arrays.asList(ex), passedOn);
    }

    @Test
    public void passedOnWhenTheTraceCannotBeSaved() {
        // With the storage directory removed the file cannot be written, yet the exception must
        // still reach the recording handler.
        trace.getParentFile().delete();
        Throwable ex = crash("no card");
        assertFalse(trace.exists());
        assertEquals(Arrays.asList(ex), passedOn);
    }
}
