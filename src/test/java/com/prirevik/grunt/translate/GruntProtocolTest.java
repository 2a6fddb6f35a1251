/*
 * Tests the grunt protocol's messages and transports. The message tests write each message with
 * writeAll and read it back with MessageFactory.readMessage, in every GruntVersion format,
 * including unknown types, bad data and cut-short bodies. The transport tests run a
 * GruntNIOTCPServer with a GruntTCPConnection, and a GruntUDPServer with a GruntUDPConnection, on
 * loopback ports found by binding port 0 and closing the socket again. Listeners and connection
 * events count down latches, and each test waits on them for at most 5 seconds.
 * PacketAwareInputStream is checked on its own with hand-built length-prefixed packets.
 */
package com.prirevik.grunt.translate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;
import com.prirevik.grunt.translate.util.PacketAwareInputStream;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

/**
 * The grunt protocol: its messages on the wire, and its TCP and UDP transports on loopback.
 */
public class GruntProtocolTest {

    @Test
    public void allMessagesReadBackInBothFormats() throws Exception {
        // Every version is crossed with all six message types, so each type is read back in each
        // wire format.
        for (GruntVersion version : GruntVersion.values()) {
            for (GruntMessage sent : Arrays.asList(filled(new AppBootMessage()), filled(new HardwareContextMessage()),
                    filled(new AppFinishMessage()), filled(new LevelFinishedMessage()), filled(new SettingsMessage()),
                    filled(new ErrorMessage()))) {
                sent.setVersion(version);
                // 9 is an arbitrary message number; it must come back unchanged.
                sent.setMessageNumber(9);
                GruntMessage read = read(bytes(sent));
                assertEquals(sent.getClass(), read.getClass());
                assertEquals(9, read.getMessageNumber());
                // getFields lists public fields, including inherited ones, which are the same
                // fields filled sets, so every value filled wrote is compared after the round
                // trip.
                for (Field f : sent.getClass().getFields()) {
                    assertEquals(version + " " + f, f.get(sent), f.get(read));
                }
            }
        }
    }

    @Test
    public void tcpConnectionAndServerExchangeMessages() throws Exception {
        int port;
        // Binding port 0 lets the system pick a free port. The socket is closed at once so that
        // the server can bind that port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        ExecutorService executor = Executors.newCachedThreadPool();
        CountDownLatch serverOpen = new CountDownLatch(1);
        CountDownLatch serverClosed = new CountDownLatch(1);
        CountDownLatch clientOpen = new CountDownLatch(1);
        CountDownLatch clientClosed = new CountDownLatch(1);
        AtomicReference<GruntConnection> serverSide = new AtomicReference<>();
        GruntNIOTCPServer server = new GruntNIOTCPServer(port, MessageFactory.getInstance(), executor,
                events(serverOpen, serverClosed, serverSide), ConnectionWrapper.class, 0, false, 1);
        // Counts to two: one for the settings message and one for the finish message.
        CountDownLatch serverGot = new CountDownLatch(2);
        AtomicReference<SettingsMessage> settings = new AtomicReference<>();
        server.setListener(SettingsMessage.class, (c, m) -> {
            settings.set(m);
            serverGot.countDown();
        });
        // The finish message is sent after the settings message on the same connection, and the
        // test waits for both to arrive.
        server.setListener(AppFinishMessage.class, (c, m) -> serverGot.countDown());
        server.start();

        GruntTCPConnection client = new GruntTCPConnection("localhost", port, MessageFactory.getInstance(), executor,
                events(clientOpen, clientClosed, new AtomicReference<>()), 2000, ConnectionWrapper.class, 200, false);
        AtomicReference<ErrorMessage> error = new AtomicReference<>();
        CountDownLatch clientGot = new CountDownLatch(1);
        client.setListener(ErrorMessage.class, (c, m) -> {
            error.set(m);
            clientGot.countDown();
        });
        client.open();
        // Messages are sent only after both sides report open, so the server-side connection is
        // already stored in serverSide.
        assertTrue(clientOpen.await(5, TimeUnit.SECONDS));
        assertTrue(serverOpen.await(5, TimeUnit.SECONDS));
        SettingsMessage sent = filled(new SettingsMessage());
        // 1000 characters, far longer than the other filled strings, to check that a long string
        // gets through intact.
        sent.language = "fr".repeat(500);
        client.send(sent);
        client.send(new AppFinishMessage());
        assertTrue(serverGot.await(5, TimeUnit.SECONDS));
        assertEquals(sent.language, settings.get().language);
        // filled sets every field that is neither a String nor an Integer to TRUE, and
        // vibrateEnabled must survive the trip.
        assertEquals(Boolean.TRUE, settings.get().vibrateEnabled);

        // Idle for longer than the send timeout, the connection still takes the reply.
        Thread.sleep(500);
        ErrorMessage reply = filled(new ErrorMessage());
        // The reply goes out over the server's end of the connection, as captured by onOpen.
        serverSide.get().send(reply);
        assertTrue(clientGot.await(5, TimeUnit.SECONDS));
        assertEquals(reply.details, error.get().details);

        // Closing the client must fire onClose on both ends.
        client.close();
        assertTrue(clientClosed.await(5, TimeUnit.SECONDS));
        assertTrue(serverClosed.await(5, TimeUnit.SECONDS));
        server.stop();
        executor.shutdownNow();
    }

    @Test
    public void udpConnectionReachesServerListener() throws Exception {
        int port;
        try (DatagramSocket s = new DatagramSocket(0)) {
            port = s.getLocalPort();
        }
        ExecutorService executor = Executors.newCachedThreadPool();
        GruntUDPServer server = new GruntUDPServer(port, MessageFactory.getInstance(), executor,
                events(new CountDownLatch(1), new CountDownLatch(1), new AtomicReference<>()));
        AtomicReference<LevelFinishedMessage> got = new AtomicReference<>();
        AtomicReference<GruntConnection> serverSide = new AtomicReference<>();
        CountDownLatch serverGot = new CountDownLatch(1);
        // The listener's connection argument is the server's end for this client, which is used
        // later to send back to it.
        server.setListener(LevelFinishedMessage.class, (c, m) -> {
            got.set(m);
            serverSide.set(c);
            serverGot.countDown();
        });
        server.start();
        GruntUDPConnection client = new GruntUDPConnection("localhost", port, MessageFactory.getInstance(), executor,
                events(new CountDownLatch(1), new CountDownLatch(1), new AtomicReference<>()));
        client.open();
        // A type the factory doesn't know reads as null, which the server skips.
        client.send(new GruntMessage("Unknown1") {
            @Override
            public void writeData(GruntOutputStream out) {
            }

            @Override
            public void writeDataV1(GruntOutputStream out) {
            }
        });
        LevelFinishedMessage sent = filled(new LevelFinishedMessage());
        client.send(sent);
        assertTrue(serverGot.await(5, TimeUnit.SECONDS));
        assertEquals(sent.levelKey, got.get().levelKey);
        assertEquals(sent.won, got.get().won);
        // The connection reports the address and port it was opened with.
        assertEquals(new InetSocketAddress("localhost", port), client.getRemoteSocketAddress());

        // A message from the server that asks for an answer.
        CountDownLatch clientGot = new CountDownLatch(1);
        AtomicReference<ErrorMessage> error = new AtomicReference<>();
        client.setListener(ErrorMessage.class, (c, m) -> {
            error.set(m);
            clientGot.countDown();
        });
        CountDownLatch answered = new CountDownLatch(1);
        BasicMessageRouter callbacks = new BasicMessageRouter();
        callbacks.setListener(AppFinishMessage.class, (c, m) -> answered.countDown());
        // The question overrides getCallbackRouter to name the router that should receive the
        // answer to it.
        ErrorMessage question = filled(new ErrorMessage() {
            @Override
            public BasicMessageRouter getCallbackRouter() {
                return callbacks;
            }
        });
        serverSide.get().send(question);
        assertTrue(clientGot.await(5, TimeUnit.SECONDS));
        assertEquals(question.details, error.get().details);
        AppFinishMessage answer = new AppFinishMessage();
        // The response number is private, so it is set by reflection to the question's number as
        // the client received it.
        Field responseNumber = GruntMessage.class.getDeclaredField("responseMessageNumber");
        responseNumber.setAccessible(true);
        responseNumber.setInt(answer, error.get().getMessageNumber());
        client.send(answer);
        // The answer reaches the callback router's listener because its response number matches
        // the question's number.
        assertTrue(answered.await(5, TimeUnit.SECONDS));
        client.close();
        server.stop();
        executor.shutdownNow();
    }

    @Test
    public void stoppedServerClosesItsConnectionsAndFreesItsPort() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        ExecutorService executor = Executors.newCachedThreadPool();
        CountDownLatch serverOpen = new CountDownLatch(1);
        // Same construction as in the exchange test; here only the open event is waited for.
        GruntNIOTCPServer server = new GruntNIOTCPServer(port, MessageFactory.getInstance(), executor,
                events(serverOpen, new CountDownLatch(1), new AtomicReference<>()), ConnectionWrapper.class, 0, false, 1);
        server.start();
        CountDownLatch clientClosed = new CountDownLatch(1);
        GruntTCPConnection client = new GruntTCPConnection("localhost", port, MessageFactory.getInstance(), executor,
                events(new CountDownLatch(1), clientClosed, new AtomicReference<>()), 2000, ConnectionWrapper.class, 0, false);
        client.open();
        assertTrue(serverOpen.await(5, TimeUnit.SECONDS));
        server.stop();
        // Stopping the server closes the connection from the server's side, and the client sees
        // the close.
        assertTrue(clientClosed.await(5, TimeUnit.SECONDS));
        // The port is free again.
        new GruntNIOTCPServer(port, MessageFactory.getInstance(), executor, events(serverOpen, serverOpen, new AtomicReference<>()),
                ConnectionWrapper.class, 0, false, 1).stop();
        executor.shutdownNow();
    }

    @Test
    public void packetsReadAsOneStream() throws Exception {
        GruntOutputStream value = new GruntOutputStream();
        // The packed string is the payload. It is then split into two packets, each with a length
        // packed before it: 3 bytes first and the rest after.
        PackingUtils.packString(value, "across packets");
        byte[] data = value.toByteArray();
        GruntOutputStream packets = new GruntOutputStream();
        PackingUtils.packInt(packets, 3);
        packets.write(data, 0, 3);
        PackingUtils.packInt(packets, data.length - 3);
        packets.write(data, 3, data.length - 3);

        PacketAwareInputStream in = new PacketAwareInputStream(new ByteArrayInputStream(packets.toByteArray()));
        // The string is read straight across the packet boundary, and -1 follows once the last
        // packet is used up.
        assertEquals("across packets", PackingUtils.unpackString(in));
        assertEquals(-1, in.read());

        // Skips at the start, inside a packet and past the end, and an empty packet between two.
        in = new PacketAwareInputStream(new ByteArrayInputStream(new byte[] {4, 0, 0, 0, 11, 12, 13, 14, 0, 0, 0, 0, 3, 0, 0, 0, 15, 16, 17}));
        assertEquals(1, in.skip(1));
        assertEquals(12, in.read());
        assertEquals(1, in.skip(1));
        assertEquals(14, in.read());
        assertEquals(15, in.read());
        assertEquals(2, in.skip(3));
        assertEquals(-1, in.read());
    }

    @Test
    public void factoryRejectsUnknownTypesAndFormats() throws Exception {
        GruntOutputStream out = new GruntOutputStream();
        // A type name the factory has no class for, followed by two ints, must read as null rather
        // than throw.
        PackingUtils.packString(out, "Unknown1");
        PackingUtils.packInt(out, 1);
        PackingUtils.packInt(out, 0);
        assertNull(read(out.toByteArray()));

        byte[] wrongFormat = bytes(new SettingsMessage());
        // Changing one byte at this offset of a real settings message must make reading throw a
        // RuntimeException instead of giving null.
        wrongFormat[4 + "Settings1".length() + 8] = 7;
        assertThrows(RuntimeException.class, () -> read(wrongFormat));
    }

    @Test
    public void bodyCutShortKeepsLaterDefaults() throws Exception {
        // Cut off appVersion and resultCode: a tag, a packed "v" and a tag, an int.
        for (GruntVersion version : GruntVersion.values()) {
            AppFinishMessage sent = new AppFinishMessage();
            sent.appName = "a";
            sent.appVersion = "v";
            sent.resultCode = 5;
            sent.setVersion(version);
            byte[] full = bytes(sent);
            // In the V1 format a tag takes 4 bytes, in the others 1. The cut is 4+5+4+4 = 17 bytes
            // in V1 and 1+5+1+4 = 11 bytes otherwise.
            int tag = version == GruntVersion.V1 ? 4 : 1;
            AppFinishMessage read = (AppFinishMessage) read(Arrays.copyOf(full, full.length - (tag + 5 + tag + 4)));
            // appName is still read, while the cut fields keep their defaults: an empty string and
            // 0.
            assertArrayEquals(new Object[] {"a", "", 0}, new Object[] {read.appName, read.appVersion, read.resultCode});
        }
    }

    private static <M extends GruntMessage> M filled(M message) throws Exception {
        // Counts every public field, not only Integer ones, so each Integer field gets a different
        // value.
        int i = 1;
        for (Field f : message.getClass().getFields()) {
            Class<?> type = f.getType();
            // Strings get the field name plus a non-ASCII character, to exercise text encoding.
            // Integers get -70000 times the field's position, so the third field gets -210000,
            // beyond 16-bit range. Every other field gets Boolean.TRUE.
            f.set(message, type == String.class ? f.getName() + " \u00e9" : type == Integer.class ? (Object) (-70000 * i) : Boolean.TRUE);
            i++;
        }
        return message;
    }

    private static byte[] bytes(GruntMessage message) throws Exception {
        GruntOutputStream out = new GruntOutputStream();
        message.writeAll(out);
        return out.toByteArray();
    }

    private static GruntMessage read(byte[] data) throws Exception {
        return MessageFactory.getInstance().readMessage(new GruntInputStream(data));
    }

    /**
     * onOpen stores the connection before counting down, so a thread that returns from await on
     * the open latch sees it set.
     */
    private static GruntConnectionListener events(CountDownLatch opened, CountDownLatch closed, AtomicReference<GruntConnection> connection) {
        return new GruntConnectionListener() {
            @Override
            public void onOpen(GruntConnection c) {
                connection.set(c);
                opened.countDown();
            }

            @Override
            public void onClose(GruntConnection c) {
                closed.countDown();
            }
        };
    }
}
