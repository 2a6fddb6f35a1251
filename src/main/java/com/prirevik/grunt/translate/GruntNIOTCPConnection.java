/*
 * Serves one accepted TCP connection for the server's network thread. processData gathers the
 * bytes read, cuts out frames of a four-byte little-endian size plus body, and routes each decoded
 * message on the executor through this connection's listeners, then the server's. send numbers a
 * message, then serializes, wraps and size-prefixes it on the server's serializing executor and
 * queues it for the network thread to write. close queues a sentinel asking the network thread to
 * close, and doClose does the closing once.
 */
package com.prirevik.grunt.translate;

import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The server's side of one TCP connection of a {@link GruntNIOTCPServer}. The server's network
 * thread hands it the bytes read, which it gathers into size-prefixed messages, and writes the
 * buffers it queues.
 */
class GruntNIOTCPConnection implements GruntConnection {

    /**
     * The logger for this class
     */
    private final static Log LOG = LogFactory.getFactory().getInstance(GruntNIOTCPConnection.class);

    /**
     * Queued to ask the network thread to close the connection; compared by identity.
     */
    static final ByteBuffer CLOSE_CMD_BYTE_BUFFER = ByteBuffer.allocate(0);

    private final GruntNIOTCPServer server;

    private final SocketChannel channel;

    private final GruntMessageFactory factory;

    private final Executor executor;

    private final GruntConnectionListener connectionListener;

    private final ConnectionWrapper wrapper;

    /**
     * The router for messages received by this connection only.
     */
    private final BasicMessageRouter connectionRouter = new BasicMessageRouter();

    /**
     * The connection's router first, then the server's.
     */
    private final MessageRouter router;

    /**
     * The buffers waiting to be written by the network thread.
     */
    private final ConcurrentLinkedQueue<ByteBuffer> queue = new ConcurrentLinkedQueue<>();

    /**
     * Set only by doClose, so close() alone does not stop send until the network thread handles
     * the sentinel.
     */
    private final AtomicBoolean closed = new AtomicBoolean(false);

    /**
     * Starts at 1, so no sent message gets the number 0 that a header uses for answering nothing.
     */
    private final AtomicInteger nextMessageNumber = new AtomicInteger(1);

    /**
     * The bytes received that do not make a whole message yet.
     */
    private byte[] pending = new byte[256];

    private int pendingCount;

    /**
     * The wrapper is built by reflection from its no-argument constructor; a class without one, or
     * whose constructor throws, fails with a GruntException.
     */
    GruntNIOTCPConnection(GruntNIOTCPServer server, SocketChannel channel, GruntMessageFactory factory, MessageRouter serverRouter, Executor executor, GruntConnectionListener connectionListener, Class<? extends ConnectionWrapper> wrapperClass) throws GruntException {
        this.server = server;
        this.channel = channel;
        this.factory = factory;
        this.executor = executor;
        this.connectionListener = connectionListener;
        // Listeners set on this connection win over the server's for the same class, because its
        // router is tried first.
        this.router = new StackedMessageRouter(connectionRouter, serverRouter);
        try {
            this.wrapper = wrapperClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new GruntException("Problem creating an instance of '" + wrapperClass + "'.", e);
        }
    }

    /**
     * Adds the bytes read and routes every message they complete.
     */
    void processData(byte[] data, int count) throws GruntException {
        // Grows to twice its length or to the exact need if larger: 200 pending plus 100 read
        // exceeds 256, so it becomes max(512, 300) = 512.
        if (pendingCount + count > pending.length) {
            pending = Arrays.copyOf(pending, Math.max(pending.length * 2, pendingCount + count));
        }
        System.arraycopy(data, 0, pending, pendingCount, count);
        pendingCount += count;

        int pos = 0;
        try {
            // An incomplete body breaks out to wait for more data: 10 bytes pending with a size of
            // 8 needs 12.
            while (pendingCount - pos >= 4) {
                int size = PackingUtils.unpackInt(new ByteArrayInputStream(pending, pos, 4));
                // A size whose top byte has its high bit set reads as negative.
                if (size < 0) {
                    throw new GruntException("Invalid message size " + size);
                }
                if (pendingCount - pos - 4 < size) {
                    break;
                }
                byte[] frame = wrapper.wrapIn(Arrays.copyOfRange(pending, pos + 4, pos + 4 + size));
                // Advancing pos before decoding means a frame that readMessage fails on is still
                // dropped by the compaction in finally.
                pos += 4 + size;
                final GruntMessage message = factory.readMessage(new GruntInputStream(frame));
                if (message != null) {
                    // Routing runs on the executor, so whether messages are handled in arrival
                    // order depends on it.
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                router.route(GruntNIOTCPConnection.this, message);
                            } catch (Exception ex) {
                                LOG.error("Exception when routing a message of type " + message.getFullName(), ex);
                            }
                        }
                    });
                }
            }
        } catch (IOException ioe) {
            throw new GruntException("Problem reading a message", ioe);
        } finally {
            // Runs on success and on failure, moving unconsumed bytes to the front: pendingCount
            // 20 with pos 12 leaves 8 bytes at index 0.
            System.arraycopy(pending, pos, pending, 0, pendingCount - pos);
            pendingCount -= pos;
        }
    }

    boolean readyForData() {
        return !closed.get();
    }

    ConcurrentLinkedQueue<ByteBuffer> getQueue() {
        return queue;
    }

    /**
     * Closes the channel and tells the listener, once; called on the network thread.
     */
    void doClose() {
        // Only the first call passes; later ones return at once.
        if (!closed.compareAndSet(false, true)) {
            return;
        }
        wrapper.closeIn();
        wrapper.closeOut();
        try {
            channel.close();
        } catch (IOException ioe) {
            LOG.error("Problem closing channel.", ioe);
        }
        server.removeConnectionFor(channel);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                connectionListener.onClose(GruntNIOTCPConnection.this);
            }
        });
    }

    @Override
    public void open() throws GruntException {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                connectionListener.onOpen(GruntNIOTCPConnection.this);
            }
        });
    }

    @Override
    public void close() {
        // The sentinel is queued behind buffers already waiting, but a send still being serialized
        // queues after it.
        queue.add(CLOSE_CMD_BYTE_BUFFER);
        server.requestWrite(channel);
    }

    @Override
    public void send(final GruntMessage message) throws GruntException {
        if (closed.get()) {
            throw new GruntException("The connection is closed.");
        }
        // Numbers are taken on the caller's thread, so they follow the order of send calls.
        message.setMessageNumber(nextMessageNumber.getAndIncrement());
        server.getSerializingExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    GruntOutputStream out = new GruntOutputStream();
                    message.writeAll(out);
                    // The size prefix counts wrapped bytes; the stream is reset and reused, so a
                    // 30-byte wrapped body becomes a 34-byte buffer.
                    byte[] data = wrapper.wrapOut(out.toByteArray());
                    out.reset();
                    PackingUtils.packInt(out, data.length);
                    out.write(data);
                    queue.add(ByteBuffer.wrap(out.toByteArray()));
                    server.requestWrite(channel);
                } catch (IOException ioe) {
                    // Write failures are only logged; send has already returned.
                    LOG.error("Problem writing message of type " + message.getFullName(), ioe);
                }
            }
        });
    }

    @Override
    public <M extends GruntMessage> void setListener(Class<M> msgClass, GruntListener<M> listener) {
        connectionRouter.setListener(msgClass, listener);
    }

    @Override
    public SocketAddress getRemoteSocketAddress() {
        return channel.socket().getRemoteSocketAddress();
    }
}
