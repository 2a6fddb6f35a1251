/*
 * Serves grunt messages over UDP. One background thread receives each datagram, looks up or
 * creates a connection for its source address, decodes the bytes with the message factory and
 * routes the message. Routing tries the connection's pending-response routers, then its own
 * listeners. Only when neither handles the message is it handed to the server-wide router on the
 * executor. Outgoing messages from every connection pass through one synchronized send that reuses
 * a single packet. The constructor binds the socket, start() begins receiving and stop() ends it.
 */
package com.prirevik.grunt.translate;

import com.prirevik.grunt.translate.util.GruntInputStream;
import com.prirevik.grunt.translate.util.GruntOutputStream;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of GruntServer that listens for datagram packets on a given port. Creates {@link GruntConnection} objects as datagram packets arrive from a
 * particular source address.
 */
class GruntUDPServer implements GruntServer {
    
    /**
     * Size of the receive and send buffers; the socket cuts off any received datagram beyond this
     * many bytes.
     */
    private static final int MAX_SIZE = 4096;
    
    private static final Log LOG = LogFactory.getFactory().getInstance(GruntUDPServer.class);
    
    private final GruntConnectionListener connectionListener;
    
    /**
     * Connections by remote address, held weakly
     */
    private final Map<SocketAddress, WeakReference<GruntUDPServerConnection>> connections = new HashMap<SocketAddress, WeakReference<GruntUDPServerConnection>>();
    /**
     * Reused for every receive. This works only because a single thread receives and the payload
     * is copied out before the next call.
     */
    private final DatagramPacket recivePacket = new DatagramPacket(new byte[MAX_SIZE], 0, MAX_SIZE);
    /**
     * Shared by all connections; send() is synchronized because of it.
     */
    private final DatagramPacket sendPacket = new DatagramPacket(new byte[MAX_SIZE], 0, MAX_SIZE);
    private final Executor executor;
    private final DatagramSocket socket;
    /**
     * Cleared by stop() before the socket closes, so the receive loop can tell a shutdown from a
     * real error.
     */
    private final AtomicBoolean running = new AtomicBoolean(false);
    private final BasicMessageRouter serverRouter = new BasicMessageRouter();
    private final GruntMessageFactory factory;
    /**
     * Created once in the constructor, and a Java Thread can be started only once, so the server
     * cannot be started again after stop().
     */
    private final Thread thread;
    
    /**
     * Creates a new server bound to the given port.
     * <p>
     * Note that the {@link #start() } method must also be called to actually start it.
     * 
     * @param port
     *            the local port to listen on
     * @param factory
     *            the object used to convert raw byte data to grunt messages
     * @param executor
     *            executor used to run connection callbacks and server message routing
     * @param connectionListener
     *            notified when a new connection is opened
     */
    public GruntUDPServer(int port, GruntMessageFactory factory, Executor executor, GruntConnectionListener connectionListener) throws GruntException {
        super();
        this.executor = executor;
        try {
            this.socket = new DatagramSocket(port);
        } catch (IOException e) {
            throw new GruntException("Problem creating UDP Server", e);
        }
        this.factory = factory;
        this.thread = new RecieveThread();
        this.connectionListener = connectionListener;
    }
    
    @Override
    public void stop() throws GruntException {
        // running is cleared first so that the IOException thrown by the blocked receive when the
        // socket closes is not logged.
        this.running.set(false);
        this.thread.interrupt();
        this.socket.close();
    }
    
    @Override
    public void start() throws GruntException {
        this.running.set(true);
        this.thread.start();
    }
    
    @Override
    public <M extends GruntMessage> void setListener(Class<M> msgClass, GruntListener<M> listener) {
        this.serverRouter.setListener(msgClass, listener);
    }
    
    /**
     * Serialises the message with writeAll, then sends it from the shared packet. Write and send
     * failures are both wrapped in GruntException.
     */
    protected synchronized void send(GruntMessage message, SocketAddress address) throws GruntException {
        GruntOutputStream outS = new GruntOutputStream();
        try {
            message.writeAll(outS);
        } catch (IOException e) {
            throw new GruntException("Problem writing message " + message + " to stream", e);
        }
        byte[] data = outS.getBytes();
        this.sendPacket.setData(data);
        this.sendPacket.setLength(data.length);
        this.sendPacket.setSocketAddress(address);
        try {
            this.socket.send(this.sendPacket);
        } catch (IOException e) {
            throw new GruntException("Problem sending datagram packet to " + address, e);
        }
    }
    
    /**
     * Thread used to receive datagram packets from the server socket.
     */
    private class RecieveThread extends Thread {
        
        @Override
        public void run() {
            while (running.get()) {
                try {
                    // receive shrinks the packet length to the size of the last datagram, so the
                    // length is reset to the full buffer each time; otherwise a later, larger
                    // datagram would be cut short.
                    recivePacket.setLength(MAX_SIZE);
                    socket.receive(recivePacket);
                    SocketAddress address = recivePacket.getSocketAddress();
                    // retrieve the connection, or create one if there is none or it was collected
                    WeakReference<GruntUDPServerConnection> ref = connections.get(address);
                    // Only this thread touches the map. A connection nobody else keeps can be
                    // collected, and the next packet from that address then builds a new one,
                    // opens it and fires onOpen again.
                    GruntUDPServerConnection connection = ref == null ? null : ref.get();
                    if (connection == null) {
                        connection = new GruntUDPServerConnection(address);
                        // open() queues onOpen on the executor, so unless the executor runs tasks
                        // inline, the listener can run after this first message has already been
                        // routed.
                        connection.open();
                        connections.put(address, new WeakReference<GruntUDPServer.GruntUDPServerConnection>(connection));
                    }
                    int offset = recivePacket.getOffset();
                    // Copies the payload out because the shared receive buffer is overwritten by
                    // the next datagram.
                    byte[] data = Arrays.copyOfRange(recivePacket.getData(), offset, offset + recivePacket.getLength());
                    GruntInputStream in = new GruntInputStream(data);
                    final GruntMessage message = factory.readMessage(in);
                    // Connection routing runs on this thread; only unhandled messages are passed
                    // to the executor.
                    if (!connection.route(message)) {
                        final GruntUDPServerConnection finalConnection = connection;
                        executor.execute(new Runnable() {
                            
                            @Override
                            public void run() {
                                serverRouter.route(finalConnection, message);
                            }
                        });
                    }
                } catch (GruntException e) {
                    // The datagram is dropped and the loop goes on to the next one.
                    LOG.error("Problem accepting a connection to the server", e);
                } catch (IOException e) {
                    // After stop(), the closed socket makes receive throw; that case is expected
                    // and not logged.
                    if (running.get()) {
                        LOG.error("Problem accepting a connection to the server", e);
                    }
                }
            }
        }
    }
    
    private class GruntUDPServerConnection implements GruntConnection {
        
        /**
         * Keyed by the number given to an outgoing message that carries a callback router. It is
         * concurrent because send() fills it on caller threads while the receive thread removes
         * entries.
         */
        private final Map<Integer, BasicMessageRouter> responseRouters = new ConcurrentHashMap<Integer, BasicMessageRouter>();
        
        private final AtomicBoolean open = new AtomicBoolean(false);
        
        /**
         * Counts per connection from 1 and is incremented only inside the synchronized send().
         */
        private int nextMessageNumber = 1;
        
        private final SocketAddress address;
        
        private final BasicMessageRouter connectionRouter;
        
        public GruntUDPServerConnection(SocketAddress address) {
            this.address = address;
            this.connectionRouter = new BasicMessageRouter();
        }
        
        @Override
        public void close() {
            // Only the flag changes; the connection stays in the server's map and incoming packets
            // are still routed to it.
            this.open.set(false);
        }
        
        @Override
        public void open() throws GruntException {
            this.open.set(true);
            executor.execute(new Runnable() {
                
                @Override
                public void run() {
                    connectionListener.onOpen(GruntUDPServerConnection.this);
                }
            });
        }
        
        @Override
        public synchronized void send(GruntMessage message) throws GruntException {
            if (!this.open.get()) {
                throw new GruntException("The connection is not open.");
            }
            // The number is assigned before the callback router is stored under it, so a reply
            // that carries this number as its response number finds the router.
            message.setMessageNumber(this.nextMessageNumber++);
            BasicMessageRouter responseRouter = message.getCallbackRouter();
            if (responseRouter != null) {
                this.responseRouters.put(message.getMessageNumber(), responseRouter);
            }
            GruntUDPServer.this.send(message, this.address);
        }
        
        @Override
        public <M extends GruntMessage> void setListener(Class<M> msgClass, GruntListener<M> listener) {
            this.connectionRouter.setListener(msgClass, listener);
        }
        
        public boolean route(final GruntMessage message) {
            // remove makes each response router one-shot: the first message naming that number
            // takes it, even if the router then does not handle it. A null message skips response
            // routing.
            MessageRouter responseRouter = message == null ? null : this.responseRouters.remove(message.getResponseMessageNumber());
            if (responseRouter != null && responseRouter.route(this, message)) { 
                return true;
            }
            // A false result here is what sends the message to the server-wide router.
            return this.connectionRouter.route(this, message);
        }
        
        @Override
        public SocketAddress getRemoteSocketAddress() {
            return this.address;
        }
    }
}
