// Stands in for the unserved EZLink sender (com.wiimu.util.EZLink), which sends the phone's Wi-Fi name
// and password to a speaker in setup mode. This one sends them on a real UDP socket, every 200 ms until
// stopped, as the text "EZLINK\nssid=<ssid>\npwd=<password>\n" (UTF-8) to the host named by the system
// property speaker.setup.host (default 127.0.0.1) on port speaker.setup.ezlink.port (default 49999).
package com.wiimu.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class EZLink {

	private static final String TAG = "EZLINK";
	private static Thread sender;
	private static volatile boolean running;

	private EZLink() {
	}

	/** Starts sending the current Wi-Fi name and password; a running send is replaced. */
	public static synchronized void startLink(Context context, String password) {
		stopLink();
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		String ssid = info == null || info.getSSID() == null ? "" : info.getSSID();
		if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\""))
			ssid = ssid.substring(1, ssid.length() - 1);
		final String payload = "EZLINK\nssid=" + ssid + "\npwd=" + (password == null ? "" : password) + "\n";
		final String host = System.getProperty("speaker.setup.host", "127.0.0.1");
		final int port = Integer.getInteger("speaker.setup.ezlink.port", 49999);
		running = true;
		sender = new Thread("EZLink") {
			@Override
			public void run() {
				DatagramSocket socket = null;
				try {
					socket = new DatagramSocket();
					InetAddress to = InetAddress.getByName(host);
					byte[] data = payload.getBytes("UTF-8");
					while (running) {
						socket.send(new DatagramPacket(data, data.length, to, port));
						Thread.sleep(200);
					}
				} catch (InterruptedException e) {
					// stopped
				} catch (Exception e) {
					Log.w(TAG, "send failed: " + e);
				} finally {
					if (socket != null)
						socket.close();
				}
			}
		};
		sender.setDaemon(true);
		sender.start();
	}

	public static synchronized void stopLink() {
		running = false;
		if (sender != null) {
			sender.interrupt();
			sender = null;
		}
	}

	public static void stop() {
		stopLink();
	}
}
