package com.prirevik.grunt.translate;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.AbstractSelector;
import java.nio.channels.spi.SelectorProvider;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class represents a TCP server that uses non-blocking IO.  This class contains a single
 * thread for accepting all new connections, and sending and receiving the data.  When the data
 * that has been received has formed a grunt message, the deserialized message is passed to the 
 * executor passed into the class.
 * <p/>
 * When sending messages (which is in the connection object, see {@link GruntNIOTCPConnection}) the server
 * will request that is be notified once data can be can be written to the buffer.
 *
 */
class GruntNIOTCPServer implements GruntServer {

    /**
     * The log for this class.
     */
    private final static Log LOG = LogFactory.getFactory().getInstance(GruntNIOTCPServer.class);

    /**
     * If the server is running or not
     */
    private final AtomicBoolean running = new AtomicBoolean(false);

    /**
     * The router for routing messages to listeners of the entire server.
     */
    private final BasicMessageRouter router = new BasicMessageRouter();

    /**
     * A queue of pending requests to change the interest of a {@link java.nio.channels.SocketChannel}.
     * This queue is processed by the main Network Thread.
     */
    private final ConcurrentLinkedQueue<ChangeRequest> changeRequests = new ConcurrentLinkedQueue<>();

    /**
     * The current connections to the server mapped by their socket channel.
     */
    private final ConcurrentMap<SocketChannel, GruntNIOTCPConnection> connections = new ConcurrentHashMap<>();

    /**
     * The buffer used for reading data.
     */
    private final ByteBuffer readBuffer = ByteBuffer.allocate(20);

    /**
     * The selector for performing non-blocking operations.
     */
    private final AbstractSelector selector;

    /**
     * The server channel for accepting incoming connections.
     */
    private final ServerSocketChannel serverChannel;

    /**
     * The single Network Thread.
     */
    private final Thread thread;

    /**
     * The executor for passing messages to listeners.
     */
    private final Executor executor;

    /**
     * The milliseconds before a send is considered to have timed out
     */
    private final int sendTimeout;

    /**
     * When set to true, keep alive is enabled on the sockets of accepted connections.
     */
    private final boolean keepAlive;

    /**
     * The factory used for deserializing messages
     */
    private final GruntMessageFactory factory;

    /**
     * The listener used for opened and closed connections.
     */
    private final GruntConnectionListener connectionListener;

    /**
     * The class used for wrapping stream with business logic such as compression or encryption.
     */
    private final Class<? extends ConnectionWrapper> wrapperClass;

    /**
     * An executor used for serializing messages.
     */
    private final ExecutorService serializingExecutor;

    /**
     * Creates a new instance of TCPServer and binds it to the given port.
     *
     * @throws GruntException If the server channel cannot be created
     */
    public GruntNIOTCPServer(final int port, final GruntMessageFactory factory, final Executor executor, final GruntConnectionListener connectionListener, final Class<? extends ConnectionWrapper> wrapperClass, final int sendTimeout, final boolean keepAlive, final int serializingThreadCount) throws GruntException {
        try {
            selector = SelectorProvider.provider().openSelector();
            serverChannel = ServerSocketChannel.open();
            serverChannel.configureBlocking(false);
            InetSocketAddress isa = new InetSocketAddress(port);
            serverChannel.socket().bind(isa);
            serverChannel.register(selector, SelectionKey.OP_ACCEPT);
        } catch (ClosedChannelException e) {
            throw new GruntException("Problem creating server", e);
        } catch (IOException ioe) {
            throw new GruntException("Problem creating server", ioe);
        }

        this.thread = new Thread(new NetworkTask(), "Grunt NIO Network Thread");
        this.executor = executor;
        this.sendTimeout = sendTimeout;
        this.keepAlive = keepAlive;
        this.factory = factory;
        this.connectionListener = connectionListener;
        this.wrapperClass = wrapperClass;
        this.serializingExecutor = Executors.newFixedThreadPool(serializingThreadCount, new NamedThreadPool("Grunt NIO Serialization Thread"));
    }

    /**
     * Accepts a new connection.
     */
    private void accept(SelectionKey key) {
        try {
            // For an accept to be pending the channel must be a server socket channel.
            ServerSocketChannel serverSocketChannel = (ServerSocketChannel) key.channel();

            // Accept the connection and make it non-blocking
            SocketChannel socketChannel = serverSocketChannel.accept();
            socketChannel.configureBlocking(false);
            Socket socket = socketChannel.socket();
            socket.setSoTimeout(sendTimeout);
            socket.setKeepAlive(keepAlive);

            // Register the new SocketChannel with our Selector, indicating we'd like to be notified when there's data
            // waiting to be read
            GruntNIOTCPConnection connection = new GruntNIOTCPConnection(this, socketChannel, factory, router, executor, connectionListener, wrapperClass);
            connection.open();
            socketChannel.register(selector, SelectionKey.OP_READ);

            connections.put(socketChannel, connection);
        } catch (Exception ex) {
            LOG.error("Problem Accepting new connections", ex);
        }
    }

    /**
     * Reads data from a socket channel
     */
    private boolean read(SelectionKey key) {
        SocketChannel socketChannel = (SocketChannel) key.channel();
        GruntNIOTCPConnection connection = connections.get(socketChannel);
        try {

            // The connection may already have been removed before here is reached,
            // in which case there is nothing to read for.
            if (connection == null) {
                return true;
            }

            if (!connection.readyForData()) {
                return false;
            }

            readBuffer.clear();
            int numRead;
            try {
                numRead = socketChannel.read(readBuffer);
            } catch (IOException ioe) {
                // The Client forced closed the connection
                LOG.trace("Closing connection", ioe);
                connection.doClose();
                key.cancel();
                return true;
            }

            if (numRead == -1) {
                // Remote entity shut the socket down cleanly. Do the
                // same from our end and cancel the channel.
                connection.doClose();
                key.cancel();
                return true;
            }

            try {
                connection.processData(readBuffer.array(), numRead);
            } catch (GruntException ge) {
                LOG.warn("Closing connection", ge);
                connection.doClose();
                key.cancel();
            }
        } catch (Exception ex) {
            LOG.error("Problem reading data from connection, closing connection", ex);
            connection.doClose();
        }

        return true;
    }

    /**
     * Writes data from a socket channel
     */
    private void write(SelectionKey key) {
        try {
            SocketChannel socketChannel = (SocketChannel) key.channel();
            GruntNIOTCPConnection connection = connections.get(socketChannel);
            if (connection != null) {
                ConcurrentLinkedQueue<ByteBuffer> queue = connection.getQueue();

                // Write at most the buffer at the head of the queue
                ByteBuffer buf = queue.peek();
                if (buf == GruntNIOTCPConnection.CLOSE_CMD_BYTE_BUFFER) {
                    connection.doClose();
                } else if (buf != null) {
                    try {
                        socketChannel.write(buf);
                    } catch (IOException ioe) {
                        // The Client forced closed the connection
                        LOG.trace("Closing connection", ioe);
                        connection.doClose();
                        key.cancel();
                    }

                    if (buf.remaining() == 0) {
                        // There is no more data in this buffer, remove
                        // it so that we can write more data.
                        queue.remove(buf);
                    }
                }

                // We wrote away all data, so we're no longer interested
                // in writing on this socket. Switch back to waiting for
                // data.
                if (queue.isEmpty()) {
                    key.interestOps(SelectionKey.OP_READ);
                }
            }
        } catch (Exception ex) {
            LOG.error("Problem writing data to connection", ex);
            key.cancel();
        }
    }

    protected void requestWrite(SocketChannel s) {
        ChangeRequest cr = new ChangeRequest(s, SelectionKey.OP_WRITE);
        changeRequests.add(cr);
        selector.wakeup();
    }

    @Override
    public <M extends GruntMessage> void setListener(Class<M> msgClass, GruntListener<M> listener) {
        router.setListener(msgClass, listener);
    }

    @Override
    public void stop() throws GruntException {
        running.set(false);
        thread.interrupt();
        try {
            // The network thread uses the selector and the channels until it ends.
            thread.join();
            for (GruntNIOTCPConnection connection : connections.values()) {
                connection.doClose();
            }
            serverChannel.close();
            selector.close();
        } catch (InterruptedException ie) {
            throw new GruntException("Interrupted while stopping the server", ie);
        } catch (IOException ioe) {
            throw new GruntException("Problem stopping the server", ioe);
        } finally {
            serializingExecutor.shutdown();
        }
    }

    @Override
    public void start() throws GruntException {
        running.set(true);
        thread.start();
    }

    protected Executor getSerializingExecutor() {
        return this.serializingExecutor;
    }

    protected void removeConnectionFor(SocketChannel socketChannel) {
        connections.remove(socketChannel);

    }

    private class NetworkTask implements Runnable {

        @Override
        public void run() {
            while (running.get()) {
                try {
                    // Process any pending changes
                    while (true) {
                        ChangeRequest change = changeRequests.poll();
                        if (change == null) {
                            break;
                        }

                        SelectionKey key = change.socket.keyFor(selector);
                        if (key != null && key.isValid()) {
                            key.interestOps(change.ops);
                        } else {
                            GruntNIOTCPConnection c = connections.get(change.socket);
                            if (c != null) {
                                c.doClose();
                            }
                        }
                    }

                    // Wait for an event one of the registered channels
                    selector.select(1000);

                    // Get keys
                    Iterator<SelectionKey> selectedKeys = selector.selectedKeys().iterator();
                    while (selectedKeys.hasNext()) {
                        SelectionKey key = selectedKeys.next();
                        if (!key.isValid()) {
                            selectedKeys.remove();
                            continue;
                        }
                        if (key.isAcceptable()) {
                            accept(key);
                            selectedKeys.remove();
                        } else if (key.isReadable()) {
                            if (read(key)) {
                                selectedKeys.remove();
                            }
                        } else if (key.isWritable()) {
                            write(key);
                            selectedKeys.remove();
                        }
                    }
                } catch (Exception ex) {
                    LOG.error("Problem accepting a connection to the server", ex);
                }
            }
        }
    }

    private static class ChangeRequest {
        public final SocketChannel socket;
        public final int ops;

        public ChangeRequest(SocketChannel socket, int ops) {
            super();
            this.socket = socket;
            this.ops = ops;
        }
    }
}
