package com.baidu.duer.smartmate.duerlink.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Socket 小工具：写数据，以及把socket绑定到Wi-Fi网络（设备热点通常没有外网）。
 */
public class SocketUtils {

    public interface IBindSocketListener {
        void onBound();

        void onBindFailed();
    }

    public static void write(Socket socket, byte[] data) throws IOException {
        // A missing socket or missing data surfaces as an IOException, the same type a failed
        // write throws.
        if (socket == null || data == null) {
            throw new IOException("no socket or data");
        }
        OutputStream out = socket.getOutputStream();
        out.write(data);
        out.flush();
    }

    /**
     * Binds the socket to the first Wi-Fi network the system offers. Without a connectivity
     * service or on old systems the socket is left as it is and counted as bound.
     */
    public static void bindSocketToWifi(Context context, final Socket socket, final IBindSocketListener listener) {
        final ConnectivityManager cm = context != null
                ? (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE) : null;
        // Binding a socket to a Network needs API 21, so older systems report bound and leave the
        // socket unchanged.
        if (cm == null || Build.VERSION.SDK_INT < 21) {
            // The listener must not be null; every path calls it.
            listener.onBound();
            return;
        }
        // If no Wi-Fi network exists now, this fails at once instead of leaving the request
        // waiting.
        boolean hasWifi = false;
        for (Network n : cm.getAllNetworks()) {
            NetworkCapabilities caps = cm.getNetworkCapabilities(n);
            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                hasWifi = true;
                break;
            }
        }
        if (!hasWifi) {
            listener.onBindFailed();
            return;
        }
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
        try {
            cm.requestNetwork(request, new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    try {
                        // Each callback reports exactly one outcome, then unregisters, so a later
                        // network does not rebind the socket.
                        network.bindSocket(socket);
                        listener.onBound();
                    } catch (IOException e) {
                        listener.onBindFailed();
                    }
                    try {
                        // A failed unregister is ignored because the outcome is already reported.
                        cm.unregisterNetworkCallback(this);
                    } catch (RuntimeException ignored) {
                    }
                }

                @Override
                public void onUnavailable() {
                    listener.onBindFailed();
                    try {
                        cm.unregisterNetworkCallback(this);
                    } catch (RuntimeException ignored) {
                    }
                }
            });
        } catch (RuntimeException e) {
            listener.onBindFailed();
        }
    }
}
