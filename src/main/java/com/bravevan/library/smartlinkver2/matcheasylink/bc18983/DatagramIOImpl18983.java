/*
 * Opens a UDP socket on port 18983, bound to all local interfaces with broadcast enabled, and as a
 * Runnable loops receiving datagrams of up to 640 bytes. Each received datagram is handed to the
 * EasylinkMatchHandler given to start. start must run before run or send, because both use the
 * socket it creates. stop clears the loop flag and closes the socket, which makes the blocking
 * receive throw SocketException and ends the loop.
 */
package com.bravevan.library.smartlinkver2.matcheasylink.bc18983;

import com.galsaza.action.log.print_log.LogsUtil;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

public class DatagramIOImpl18983 implements Runnable {

    protected final int port = 18983;
    protected MulticastSocket socket;
    protected InetSocketAddress socketAddress;

    /**
     * Loop flag for run; start sets it and stop clears it, so the object can be started again
     * after a stop.
     */
    boolean running = true;

    private EasylinkMatchHandler handler;

    /**
     * The bindAddress argument is only logged; the socket itself binds to the wildcard address on
     * the fixed port.
     */
    public synchronized void start(InetAddress bindAddress, EasylinkMatchHandler matchHandler) {
        this.handler = matchHandler;
        running = true;
        try {
            LogsUtil.logWarn("EZLINK","Creating bound socket (for datagram input/output) on: " + bindAddress);
            LogsUtil.logVerbose("UPNP-SEARCH","DatagramIOImpl18983 init");
            socketAddress = new InetSocketAddress(InetAddress.getByName("0.0.0.0"),port);
            // Passing null creates an unbound socket, so broadcast can be enabled before bind
            // attaches it to port 18983.
            socket = new MulticastSocket(null);
            socket.setBroadcast(true);
            socket.bind(socketAddress);
            LogsUtil.logWarn("EZLINK",port+" , open success :"+socket.getBroadcast());
        } catch (Exception ex) {
            // Any setup failure, such as the port already being in use, reaches the caller as an
            // IllegalArgumentException that carries the cause's text.
            throw new IllegalArgumentException("Could not initialize " + getClass().getSimpleName() + ": " + ex);
        }
    }

    public synchronized void stop() {
        running = false;
        if (socket != null && !socket.isClosed()) {
            // Closing the socket is what unblocks a receive waiting in run.
            socket.close();
        }
        LogsUtil.logWarn("EZLINK"," UDP datagram "+port+" stop");
    }

    EasylinkMatchHandler getHandler() {
        return this.handler;
    }

    public void run() {

        LogsUtil.logWarn("EZLINK"," Entering blocking receiving loop, "+port+" listening for UDP datagrams on: " + socket.getLocalAddress()+(""+socket.isConnected()));
        while (running) {
            try {
                // A fresh buffer is used for each packet because the handler decodes the packet
                // later on another thread, and a reused buffer would be overwritten by the next
                // receive.
                byte[] buf = new byte[640];
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                socket.receive(p);

                String ssid = new String(p.getData());
                LogsUtil.logWarn("EZLINK"," UDP datagram " +port+ " received from: " + p.getAddress().getHostAddress() + ":" + p.getPort() + " on: " + socketAddress);
                getHandler().handlePacket(p);
            } catch (SocketException ex) {
                LogsUtil.logWarn("EZLINK","Socket closed "+ex.getMessage());
                break;
            } catch (Exception ex) {
                // Any other failure ends the receive thread with an unchecked exception.
                throw new RuntimeException(ex);
            }
        }

        try {
            // Covers the case where the loop ends on the running flag instead, so the socket is
            // still closed.
            if (!socket.isClosed()) {
                LogsUtil.logWarn("EZLINK","Closing unicast socket");
                socket.close();
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }

    }

    /**
     * Send errors are printed and swallowed, so callers get no failure signal.
     */
    public synchronized void send(DatagramPacket p) {


        try {
            socket.send(p);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
