package com.prirevik.grunt.translate;

import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;
import com.prirevik.grunt.translate.util.PackingUtils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class represents a connection to a {@link GruntNIOTCPServer}
 *
 */
public class GruntTCPConnection implements GruntConnection {

    /**
     * The logger for this class
     */
    private final static Log LOG = LogFactory.getFactory().getInstance(GruntTCPConnection.class);

    /**
     * The initial size, in bytes, of the buffer a received message is read into.
     * The buffer grows as more of the message arrives.
     */
    private static final int READ_CHUNK_SIZE = 8192;

    /**
     * The factory used to create messages from the raw data
     */
    private final GruntMessageFactory factory;

    /**
     * The listener that notifies when messages come or the connection is closed.
     */
    private final GruntConnectionListener connectionListener;

    /**
     * The {@link Executor} that notifies listeners.
     */
    private final Executor executor;

    /**
     * The socket for sending and receiving messages.
     */
    private final Socket socket;

    /**
     * The output of the socket.
     */
    private OutputStream socketOut;

    /**
     * The in stream to recieve data
     */
    private BufferedInputStream inS;

    /**
     * The out stream used for sending data
     */
    private GruntOutputStream outS;

    /**
     * The router used to send messages to the correct listener.
     */
    private final BasicMessageRouter connectionRouter;

    /**
     * The router for messages received by this connection only.
     */
    private final MessageRouter router;

    /**
     * The thread the class uses to listen for incoming data.
     */
    private final Thread thread;

    /**
     * If the network thread is finished.
     */
    private final AtomicBoolean threadDone = new AtomicBoolean(false);

    /**
     * If the Connection is open and running or not.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);

    /**
     * The wrapper to wrap with business logic
     */
    private final ConnectionWrapper wrapper;

    /**
     * The message routers that will handle the responses, each until its response comes
     */
    private final Map<Integer, BasicMessageRouter> responseRouters = new ConcurrentHashMap<>();

    /**
     * The number of the next message that will be sent
     */
    private int nextMessageNumber = 1;

    /**
     * Creates a new instance of TCPConnection
     *
     * @param address            The address to connect to
     * @param port               The port
     * @param factory            The factory for creating messages
     * @param executor           The executor for calling the listeners
     * @param connectionListener The listener for open and closed events
     * @param timeout            The timeout in milliseconds for how long we attempt to create a connection
     * @param wrapperClass       A {@link Class} used for wrapping streams with business logic such as compression or encryption.
     * @param sendTimeout        the number of milliseconds that define a send timeout
     * @param keepAlive          whether keep alive is enabled on the socket
     * @throws GruntException
     */
    public GruntTCPConnection(final String address, final int port, GruntMessageFactory factory, Executor executor, GruntConnectionListener connectionListener, final int timeout, final Class<? extends ConnectionWrapper> wrapperClass, final int sendTimeout, final boolean keepAlive) throws GruntException {
        this.executor = executor;
        try {
            this.socket = new Socket();
            socket.connect(new InetSocketAddress(address, port), timeout);
        } catch (UnknownHostException uhe) {
            throw new GruntException("Can not resolve address " + address, uhe);
        } catch (IOException ioe) {
            throw new GruntException("Problem creating socket ", ioe);
        }

        try {
            socket.setSoTimeout(sendTimeout);
        } catch (SocketException se) {
            throw new GruntException("Problem seting the send timeout on the socket ", se);
        }

        try {
            socket.setKeepAlive(keepAlive);
        } catch (SocketException se) {
            throw new GruntException("Problem seting the keep alive on the socket ", se);
        }

        this.factory = factory;
        this.connectionRouter = new BasicMessageRouter();
        this.router = this.connectionRouter;
        this.thread = new RecieveThread();
        this.connectionListener = connectionListener;

        try {
            this.wrapper = wrapperClass.newInstance();
        } catch (InstantiationException ie) {
            throw new GruntException("Problem creating an instance of '" + wrapperClass + "'.", ie);
        } catch (IllegalAccessException iae) {
            throw new GruntException("Problem creating an instance of '" + wrapperClass + "'.", iae);
        }
    }

    /**
     * Creates a new instance of a TCPConnection that utilizes a previously existing socket. This constructor
     * should only be called from the server {@link GruntNIOTCPServer}
     *
     * @param socket             The previously open socket
     * @param factory            The factory to recieve messages with
     * @param serverRouter       The router for the server that this connection comes from
     * @param executor           The executor to notify listeners with
     * @param connectionListener The listener used for opened and closed connections
     * @param wrapperClass       A {@link Class} used for wrapping streams with business logic such as compression or encryption.
     *
     * @throws GruntException If an exception occurs.
     */
    public GruntTCPConnection(final Socket socket, GruntMessageFactory factory, MessageRouter serverRouter, Executor executor, GruntConnectionListener connectionListener, final Class<? extends ConnectionWrapper> wrapperClass) throws GruntException {
        this.executor = executor;
        this.socket = socket;
        this.factory = factory;
        this.connectionRouter = new BasicMessageRouter();
        this.router = new StackedMessageRouter(this.connectionRouter, serverRouter);
        this.thread = new RecieveThread();
        this.connectionListener = connectionListener;

        try {
            this.wrapper = wrapperClass.newInstance();
        } catch (InstantiationException ie) {
            throw new GruntException("Problem creating an instance of '" + wrapperClass + "'.", ie);
        } catch (IllegalAccessException iae) {
            throw new GruntException("Problem creating an instance of '" + wrapperClass + "'.", iae);
        }
    }

    @Override
    public void close() {
        running.set(false);
        thread.interrupt();
        wrapper.closeOut();
        wrapper.closeIn();

        try {
            if (inS != null) {
                inS.close();
            }
        } catch (IOException ioe) {
            LOG.error("Problem closing in stream.", ioe);
        }
        try {
            if (outS != null) {
                outS.close();
            }
        } catch (IOException ioe) {
            LOG.error("Problem closing out stream.", ioe);
        }
        try {
            socket.close();
        } catch (IOException ioe) {
            LOG.error("Problem closing socket.", ioe);
        }
    }


    @Override
    public void open() throws GruntException {

        try {
            this.inS = new BufferedInputStream(socket.getInputStream(), 1);
        } catch (IOException ioe) {
            throw new GruntException("Problem getting InputStream from TCP Socket", ioe);
        }

        try {
            socketOut = socket.getOutputStream();
        } catch (IOException ioe) {
            throw new GruntException("Problem getting OutputStream from TCP Socket", ioe);
        }

        this.outS = new GruntOutputStream();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                connectionListener.onOpen(GruntTCPConnection.this);
            }
        });

        running.set(true);
        thread.start();

    }

    @Override
    public synchronized void send(GruntMessage message) throws GruntException {
        if (outS == null) {
            throw new GruntException("The connection is not open.");
        }

        if (threadDone.get()) {
            throw new GruntException("The conncetion is closed.");
        }

        message.setMessageNumber(nextMessageNumber++);
        BasicMessageRouter responseRouter = message.getCallbackRouter();
        if (responseRouter != null) {
            responseRouters.put(message.getMessageNumber(), responseRouter);
        }

        try {
            outS.reset();
            message.writeAll(outS);

            byte[] data = outS.toByteArray();
            data = wrapper.wrapOut(data);

            int size = data.length;

            PackingUtils.packInt(socketOut, size);
            socketOut.write(data);
        } catch (IOException ioe) {
            close();
            throw new GruntException("Problem sending message. The connection has been closed.", ioe);
        }
    }

    @Override
    public <M extends GruntMessage> void setListener(Class<M> msgClass, GruntListener<M> listener) {
        connectionRouter.setListener(msgClass, listener);
    }

    @Override
    public SocketAddress getRemoteSocketAddress() {
        return socket.getRemoteSocketAddress();
    }

    /**
     * This thread waits for messages and triggers listeners when they are read.
     */
    private class RecieveThread extends Thread {

        @Override
        public void run() {
            try {

                while (running.get()) {
                    inS.mark(1);
                    try {
                        if (inS.read() == -1) {
                            LOG.trace("End of Stream reacehd in expected location.");
                            running.set(false);
                            return;
                        }
                    } catch (SocketTimeoutException ste) {
                        // The send timeout is the socket's SO_TIMEOUT, so it also ends this wait;
                        // an idle connection goes on waiting for its next message.
                        continue;
                    }
                    inS.reset();

                    int size = PackingUtils.unpackInt(inS);
                    if (size < 0) {
                        throw new IOException("Invalid message size " + size);
                    }
                    byte[] data = new byte[Math.min(size, READ_CHUNK_SIZE)];
                    int amtRead = 0;
                    while (amtRead < size) {
                        if (amtRead == data.length) {
                            data = Arrays.copyOf(data, (int) Math.min(size, (long) data.length * 2));
                        }
                        int read = inS.read(data, amtRead, data.length - amtRead);
                        if (read < 0) {
                            break;
                        } else {
                            amtRead += read;
                        }
                    }

                    if (amtRead < size) {
                        LOG.trace("End of Stream reached before the end of a message.");
                        running.set(false);
                        return;
                    }

                    data = wrapper.wrapIn(data);
                    final GruntMessage message = factory.readMessage(new GruntInputStream(data));

                    if (message == null) {
                        continue;
                    }

                    int responseNumber = message.getResponseMessageNumber();
                    if (responseNumber == 0) {

                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    router.route(GruntTCPConnection.this, message);
                                } catch (Exception ex) {
                                    LOG.error("Exception when routing a message of type " + message.getFullName(), ex);
                                }
                            }
                        });

                    } else {

                        final MessageRouter responseRouter = responseRouters.remove(responseNumber);
                        executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                boolean handled = false;
                                if (responseRouter != null) {
                                    try {
                                        handled = responseRouter.route(GruntTCPConnection.this, message);
                                    } catch (Exception ex) {
                                        LOG.error("Exception when routing a message of type " + message.getFullName(), ex);
                                    }
                                }

                                if (!handled) {
                                    try {
                                        router.route(GruntTCPConnection.this, message);
                                    } catch (Exception ex) {
                                        LOG.error("Exception when routing a message of type " + message.getFullName(), ex);
                                    }
                                }
                            }
                        });

                    }
                }
            } catch (SocketException s) {
                if (running.get() || !s.getMessage().equalsIgnoreCase("socket closed")) {
                    LOG.error("Problem in recieve thread.", s);
                }
            } catch (IOException ex) {
                LOG.error("Problem in recieve thread.", ex);
            } finally {
                wrapper.closeOut();
                wrapper.closeIn();
                try {
                    socket.close();
                } catch (IOException ioe) {
                    LOG.error("Problem closing socket.", ioe);
                }

                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        connectionListener.onClose(GruntTCPConnection.this);
                    }
                });
                threadDone.set(true);
            }
        }
    }
}
