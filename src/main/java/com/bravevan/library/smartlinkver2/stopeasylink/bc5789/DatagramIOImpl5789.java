/*
 * Opens a UDP socket on port 5789, bound to all local interfaces, and as a Runnable loops
 * receiving datagrams of up to 640 bytes. Each datagram is passed to the EasylinkStopHandler given
 * to start. Loopback, TTL, receive buffer size and address reuse are all set before the bind.
 * start must come before run or send. stop closes the socket, which ends the blocking receive with
 * a SocketException.
 */
package com.bravevan.library.smartlinkver2.stopeasylink.bc5789;

import com.galsaza.action.log.print_log.LogsUtil;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

public class DatagramIOImpl5789 implements Runnable {

    private int port = 5789;

    protected MulticastSocket socket;
    protected InetSocketAddress socketAddress;

    /**
     * Loop flag for run; cleared by stop and set again by start.
     */
    boolean running = true;


    private EasylinkStopHandler handler;

    public synchronized void start(InetAddress bindAddress, EasylinkStopHandler stopHandler) {
        this.handler = stopHandler;
        running = true;
        try {
            LogsUtil.logWarn("EZLINK","Creating bound socket (for datagram input/output) on: " + bindAddress);
            LogsUtil.logVerbose("UPNP-SEARCH","DatagramIOImpl5789 init");
            socketAddress = new InetSocketAddress(InetAddress.getByName("0.0.0.0"), this.port);
            socket = new MulticastSocket(null);
            // The argument means "disable", so false asks for multicast loopback to stay enabled;
            // the system may ignore this hint.
            socket.setLoopbackMode(false);
            // A TTL of 4 limits how far multicast datagrams sent through send can travel.
            socket.setTimeToLive(4);
            // Asks for a 32768-byte kernel receive buffer so bursts of datagrams are less likely
            // to be dropped.
            socket.setReceiveBufferSize(32768);
            // Must be set before bind, so other sockets with the same option can share port 5789.
            socket.setReuseAddress(true);
            socket.bind(socketAddress);
            LogsUtil.logWarn("EZLINK",this.port + "---open success");
        } catch (Exception ex) {
            throw new IllegalArgumentException("Could not initialize " + getClass().getSimpleName() + ": " + ex);
        }
    }

    public synchronized void stop() {
        running = false;
        LogsUtil.logWarn("EZLINK",this.port + " stop  it entry------");
        if (socket != null && !socket.isClosed()) {
            // Closing unblocks a receive waiting in run.
            socket.close();
            LogsUtil.logWarn("EZLINK", this.port + " stop  it entry------ok");
        }

    }


    EasylinkStopHandler getHandler() {
        return this.handler;
    }

    public void run() {

        LogsUtil.logWarn("EZLINK", "Entering blocking receiving loop, listening for UDP datagrams on: " + socket.getLocalAddress());

        while (running) {
            try {
                // A new buffer for each packet, because the handler reads the packet later on
                // another thread.
                byte[] buf = new byte[640];
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);

                String ssid = new String(p.getData());

                LogsUtil.logWarn("EZLINK", "UDP datagram received from: " + p.getAddress().getHostAddress() + ":" + p.getPort() + " on: " + socketAddress);
                getHandler().handlePacket(p);


            } catch (SocketException ex) {
                // Thrown when stop closes the socket, so this is the normal exit path.
                LogsUtil.logWarn("EZLINK", "Socket closed " + ex.getMessage());
                break;
            } catch (Exception ex) {
                // Any other error ends the receive thread with an unchecked exception.
                throw new RuntimeException(ex);
            }
        }

        try {
            if (!socket.isClosed()) {
                LogsUtil.logWarn("EZLINK", "Closing unicast socket");
                socket.close();
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Failures are printed and not reported to the caller.
     */
    public synchronized void send(DatagramPacket p) {

        try {
            socket.send(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
