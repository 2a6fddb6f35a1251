/*
 * Runs the app's network session against a real TCP server on a free loopback port. It checks
 * which messages the session sends, in what order and with which fields, and how a quick stop and
 * start behaves. It also checks that with no server the reports are dropped without stalling the
 * worker. The server's listeners put each forwarded message on a queue, and next() takes them one
 * at a time with a timeout, so the sequence of next() calls asserts the order. NetworkConfig's
 * host and port are static and changed by the tests, so stopSession ends the session and server
 * and puts them back after each test.
 */
package com.prirevik.pirates;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Environment;

import com.prirevik.grunt.translate.AppBootMessage;
import com.prirevik.grunt.translate.AppFinishMessage;
import com.prirevik.grunt.translate.ErrorMessage;
import com.prirevik.grunt.translate.GruntMessage;
import com.prirevik.grunt.translate.GruntServer;
import com.prirevik.grunt.translate.HardwareContextMessage;
import com.prirevik.grunt.translate.LevelFinishedMessage;
import com.prirevik.grunt.translate.LoopbackServer;
import com.prirevik.grunt.translate.SettingsMessage;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The network session: what it reports to a game server on loopback, and how it goes on without one.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkProviderTest {

    /**
     * The values before any test changes them, restored in stopSession so later tests start from
     * the same host and port.
     */
    private final String host = NetworkConfig.host;
    private final int port = NetworkConfig.port;
    private GruntServer server;

    /**
     * Waits up to 5 seconds for the worker to end, so no worker from this test runs on into the
     * next one.
     */
    @After
    public void stopSession() throws Exception {
        NetworkProvider.getInstance().stop();
        NetworkProvider.getInstance().worker.join(5000);
        if (server != null) {
            server.stop();
        }
        NetworkConfig.host = host;
        NetworkConfig.port = port;
    }

    @Test
    public void sessionReportsToServerInOrder() throws Exception {
        BlockingQueue<GruntMessage> got = new LinkedBlockingQueue<>();
        NetworkConfig.host = "localhost";
        // A port that was free a moment ago; the server binds it next.
        NetworkConfig.port = freePort();
        server = LoopbackServer.open(NetworkConfig.port);
        // Only these six message types are forwarded, and the queue receives them in the order the
        // server gets them.
        for (Class<? extends GruntMessage> type : List.of(AppBootMessage.class, ErrorMessage.class, SettingsMessage.class,
                LevelFinishedMessage.class, HardwareContextMessage.class, AppFinishMessage.class)) {
            forward(type, got);
        }
        server.start();
        // A trace file with 200 frame lines, as a crash would leave it. The session sends it as an
        // error message and has deleted it by the time requestSync returns.
        File trace = new File(Environment.getExternalStorageDirectory(), StackTraceReporter.STACKTRACE_FILE);
        trace.getParentFile().mkdirs();
        String text = "java.lang.IllegalStateException: sunk\n" + "\tat Ship.fire(Ship.java:12)\n".repeat(200);
        Files.writeString(trace.toPath(), text);

        NetworkProvider np = NetworkProvider.getInstance();
        np.setPrefix("pirates");
        np.setAuthToken("token");
        np.start();
        np.requestSync();
        assertFalse(trace.exists());
        // Music takes showInstructions; each call sets a different one of the three apart.
        np.updateSettings(true, false, false);
        np.updateSettings(false, false, true);
        // The three arguments come back as the score, won and stars fields of the level message,
        // after the prefix and session id.
        np.submitLevelResult(7, true, 95);
        np.authenticate("ext", "model", "version", "screen");
        // Stopping lets the worker send the finish message and end; the join waits up to 5 seconds
        // for that.
        np.stop();
        np.worker.join(5000);
        assertFalse(np.worker.isAlive());

        // The session id the provider made; each message checked below carries it in the field
        // right after the prefix.
        String id = np.sessionId;
        AppBootMessage boot = next(got, AppBootMessage.class);
        // By position, the boot fields hold the prefix, the session id, the SDK, the language, the
        // client version, the model and device, and the auth token.
        assertArrayEquals(new Object[] {"pirates", id, Build.VERSION.SDK, Locale.getDefault().getLanguage(), NetworkConfig.clientVersion,
                Build.MODEL + " " + Build.DEVICE, "token"}, new Object[] {boot.appKey, boot.appName, boot.appVersion, boot.platform,
                boot.buildNumber, boot.locale, boot.region});
        ErrorMessage error = next(got, ErrorMessage.class);
        // The error source is the whole text of the trace file, all 200 repeated lines included.
        assertArrayEquals(new Object[] {"pirates", id, text}, new Object[] {error.summary, error.details, error.source});
        // Both settings messages arrive in call order, with music taking the third argument and
        // vibrate the first: the call (true, false, false) is received as music false, sound
        // false, vibrate true.
        for (boolean[] expected : new boolean[][] {{false, false, true}, {true, false, false}}) {
            SettingsMessage settings = next(got, SettingsMessage.class);
            assertArrayEquals(new Object[] {"pirates", id, expected[0], expected[1], expected[2]}, new Object[] {settings.language,
                    settings.region, settings.musicEnabled, settings.soundEnabled, settings.vibrateEnabled});
        }
        LevelFinishedMessage level = next(got, LevelFinishedMessage.class);
        assertArrayEquals(new Object[] {"pirates", id, 7, true, 95}, new Object[] {level.levelName, level.levelKey, level.score, level.won,
                level.stars});
        HardwareContextMessage hardware = next(got, HardwareContextMessage.class);
        assertArrayEquals(new Object[] {"pirates", id, "ext", "model", "version", "screen"}, new Object[] {hardware.vendor, hardware.renderer,
                hardware.extensions, hardware.model, hardware.platform, hardware.version});
        AppFinishMessage finish = next(got, AppFinishMessage.class);
        assertArrayEquals(new Object[] {"pirates", id}, new Object[] {finish.appName, finish.appVersion});
        // The result code is only range-checked, from 0 to 59999.
        assertTrue(finish.resultCode >= 0 && finish.resultCode < 60000);
    }

    @Test
    public void startRightAfterStopKeepsReporting() throws Exception {
        BlockingQueue<GruntMessage> got = new LinkedBlockingQueue<>();
        NetworkConfig.host = "localhost";
        NetworkConfig.port = freePort();
        server = LoopbackServer.open(NetworkConfig.port);
        forward(AppBootMessage.class, got);
        server.start();
        NetworkProvider np = NetworkProvider.getInstance();
        // As when the menu is rebuilt: the new session waits for the old one to close.
        for (int i = 0; i < 5; i++) {
            // In each round the second start has to take effect after the stop, and its boot
            // message has to carry the current session id.
            np.start();
            np.stop();
            np.start();
            np.requestSync();
            assertEquals(np.sessionId, next(got, AppBootMessage.class).appName);
            np.stop();
        }
    }

    @Test
    public void withoutServerReportsAreDroppedAndStopEndsWorker() throws Exception {
        NetworkProvider np = NetworkProvider.getInstance();
        // As in a fresh process, there is no worker yet: the calls before start are dropped.
        np.worker = null;
        report(np);
        // Stopping with no worker must return normally for the test to go on.
        np.stop();

        NetworkConfig.host = "localhost";
        // Nobody listens on this port once the probe socket is closed, so connecting fails.
        NetworkConfig.port = freePort();
        np.start();
        report(np);
        CountDownLatch ran = new CountDownLatch(1);
        // This task is posted after the reports, so when it runs the worker has got past them
        // despite the failed connection.
        np.worker.post(ran::countDown);
        assertTrue("the worker went past every task", ran.await(5, TimeUnit.SECONDS));
        assertEquals(2, np.connectionState);
        assertNull(np.connection);

        np.stop();
        np.worker.join(5000);
        assertFalse(np.worker.isAlive());
        // Reports made after the worker has ended must also return without error.
        report(np);
    }

    /**
     * Calls each reporting method once; the tests use it to show the calls return when nothing can
     * be sent.
     */
    private static void report(NetworkProvider np) {
        np.requestSync();
        np.updateSettings(true, true, true);
        np.submitLevelResult(1, false, 10);
        np.authenticate("ext", "model", "version", "screen");
        np.refresh();
    }

    private <M extends GruntMessage> void forward(Class<M> type, BlockingQueue<GruntMessage> got) {
        server.setListener(type, (c, m) -> got.add(m));
    }

    /**
     * Waits up to 5 seconds. An empty poll fails the class check with null instead of a
     * NullPointerException, and a message of another type also fails it, which is how the order is
     * enforced.
     */
    private static <M extends GruntMessage> M next(BlockingQueue<GruntMessage> got, Class<M> type) throws InterruptedException {
        GruntMessage message = got.poll(5, TimeUnit.SECONDS);
        assertEquals(type, message == null ? null : message.getClass());
        return type.cast(message);
    }

    /**
     * Binding port 0 lets the system pick a free port; the socket is closed so the caller can bind
     * that port itself.
     */
    private static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }
}
