package com.prirevik.grunt.translate;

import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class represents an open, outward facing UDP connection.
 *
 */
class GruntUDPConnection implements GruntConnection {

    /**
     * The size, in bytes, of the send and receive packet buffers.
     */
    private static final int MAX_SIZE = 4096;

    /**
     * The logger for this class
     */
    private final static Log LOG = LogFactory.getFactory().getInstance(GruntUDPConnection.class);

    /**
     * The socket for sending and receiving messages.
     */
    private final DatagramSocket socket;

    /**
     * The packet used to receive messages from this connection
     */
    private final DatagramPacket recivePacket = new DatagramPacket(new byte[MAX_SIZE], 0, MAX_SIZE);

    /**
     * The packet used to send messages to this connection
     */
    private final DatagramPacket sendPacket = new DatagramPacket(new byte[MAX_SIZE], 0, MAX_SIZE);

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
     * If the network thread is running
     */
    private final AtomicBoolean running = new AtomicBoolean(false);

    /**
     * The thread the class uses to listen for incoming data.
     */
    private final Thread thread;

    /**
     * The router that routes messages for this connection.
     */
    private final BasicMessageRouter connectionRouter = new BasicMessageRouter();

    /**
     * The message routers that will handle the responses, each until its response comes
     */
    private final Map<Integer, BasicMessageRouter> responseRouters = new ConcurrentHashMap<>();

    /**
     * The number of the next message that will be sent
     */
    private int nextMessageNumber = 1;

    /**
     * Creates a new instance of UDP Connection
     *
     * @param address            The address to send to
     * @param port               The port
     * @param factory            The factory for creating messages
     * @param executor           The executor for calling the listeners
     * @param connectionListener The listener for open and closed events
     * @throws GruntException
     */
    public GruntUDPConnection(final String address, final int port, GruntMessageFactory factory, Executor executor, GruntConnectionListener connectionListener) throws GruntException {
        this.executor = executor;
        try {
            socket = new DatagramSocket();
            InetAddress ia = InetAddress.getByName(address);
            sendPacket.setAddress(ia);
            sendPacket.setPort(port);
        } catch (IOException ioe) {
            throw new GruntException("Problem creating TCP Server", ioe);
        }

        this.factory = factory;

        this.thread = new RecieveThread();
        this.connectionListener = connectionListener;

    }

    @Override
    public void close() {
        running.set(false);
        thread.interrupt();
        socket.close();
    }

    @Override
    public void open() throws GruntException {

        executor.execute(new Runnable() {
            @Override
            public void run() {
                connectionListener.onOpen(GruntUDPConnection.this);
            }
        });

        running.set(true);
        thread.start();
    }

    @Override
    public <M extends GruntMessage> void setListener(Class<M> msgClass, GruntListener<M> listener) {
        connectionRouter.setListener(msgClass, listener);
    }

    @Override
    public synchronized void send(GruntMessage message) throws GruntException {

        if (!running.get()) {
            throw new GruntException("The connection is not open.");
        }

        message.setMessageNumber(nextMessageNumber++);
        BasicMessageRouter responseRouter = message.getCallbackRouter();
        if (responseRouter != null) {
            responseRouters.put(message.getMessageNumber(), responseRouter);
        }

        GruntOutputStream outS = new GruntOutputStream();
        try {
            message.writeAll(outS);
        } catch (IOException e) {
            throw new GruntException("Problem writing message " + message + " to stream", e);
        }
        sendPacket.setData(outS.getBytes());
        sendPacket.setLength(outS.getBytes().length);

        try {
            socket.send(sendPacket);
        } catch (IOException ioe) {
            throw new GruntException("Problem sending datagram packet to server", ioe);
        }
    }

    @Override
    public SocketAddress getRemoteSocketAddress() {
        return sendPacket.getSocketAddress();
    }

    /**
     * This thread waits for messages and triggers listeners when they are read.
     */
    private class RecieveThread extends Thread {

        @Override
        public void run() {

            while (running.get()) {
                try {
                    recivePacket.setLength(MAX_SIZE);
                    socket.receive(recivePacket);
                    int offset = recivePacket.getOffset();
                    GruntInputStream in = new GruntInputStream(Arrays.copyOfRange(recivePacket.getData(), offset, offset + recivePacket.getLength()));
                    GruntMessage message = factory.readMessage(in);

                    MessageRouter responseRouter = message == null ? null : responseRouters.remove(message.getResponseMessageNumber());
                    if (responseRouter != null) {

                        if (responseRouter.route(GruntUDPConnection.this, message)) {
                            continue;
                        }

                    }

                    executor.execute(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                connectionRouter.route(GruntUDPConnection.this, message);
                            } catch (Exception e) {
                                LOG.error("Exception when routing a message of type " + message.getFullName(), e);
                            }
                        }
                    });

                } catch (IOException ioe) {
                    if (running.get()) {
                        LOG.error("Problem in recieve thread.", ioe);
                    }
                }
            }

        }
    }
}
