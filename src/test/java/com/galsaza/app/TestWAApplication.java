package com.galsaza.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.teleal.cling.android.AndroidUpnpServiceImpl;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * Robolectric starts this in place of the manifest's WAApplication (its "Test" prefix rule). It
 * only does what the host would have done before the app starts: the phone is on Wi-Fi, with this
 * machine's address, and the UPnP service that the app binds is created and handed its binder,
 * as Android does for a bound service. The real WAApplication.onCreate then runs unchanged.
 */
public class TestWAApplication extends WAApplication {

	/**
	 * Robolectric creates this application before any activity, so the Wi-Fi state and the UPnP
	 * binder set here are in place before the app's own startup code reads them.
	 */
	@Override
	public void onCreate() {
		AppStartTest.ensureSpeaker();
		reportWifi(this, AppStartTest.phoneAddress());
		Intent upnp = new Intent(this, AndroidUpnpServiceImpl.class);
		// This must come before super.onCreate, because the app binds AndroidUpnpServiceImpl
		// during startup and the shadow returns this binder only if it is already registered.
		shadowOf(this).setComponentNameAndServiceForBindService(new ComponentName(this, AndroidUpnpServiceImpl.class),
				Robolectric.buildService(AndroidUpnpServiceImpl.class, upnp).create().get().onBind(upnp));
		super.onCreate();
		// The app's crash handler ends the process; the host's log shows the crash first.
		final Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
		// This is installed after super.onCreate, so crashHandler is whichever handler the app
		// left in place there; that handler is still called last.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				System.err.println("FATAL EXCEPTION: " + thread.getName());
				ex.printStackTrace();
				crashHandler.uncaughtException(thread, ex);
			}
		});
	}

	static void reportWifi(Context context, Inet4Address address) {
		byte[] a = address.getAddress();
		reportWifi(context, address, "Home", new byte[] {a[0], a[1], a[2], 1});
	}

	/** The phone on the Wi-Fi network ssid with that address and gateway, as Android reports it. */
	public static void reportWifi(Context context, Inet4Address address, String ssid, byte[] gateway) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);

		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(address);
		shadowOf(info).setSSID(ssid); // reported in quotes, as Android does
		shadowOf(info).setBSSID("02:00:00:00:00:01");
		shadowOf(info).setMacAddress("02:00:00:00:00:02");
		shadowOf(info).setRssi(-50);
		shadowOf(wm).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		byte[] a = address.getAddress();
		dhcp.ipAddress = (a[0] & 0xff) | (a[1] & 0xff) << 8 | (a[2] & 0xff) << 16 | (a[3] & 0xff) << 24;
		// In that byte order, 0x00ffffff is the mask 255.255.255.0.
		dhcp.netmask = 0x00ffffff;
		dhcp.gateway = (gateway[0] & 0xff) | (gateway[1] & 0xff) << 8 | (gateway[2] & 0xff) << 16 | (gateway[3] & 0xff) << 24;
		shadowOf(wm).setDhcpInfo(dhcp);
	}
}
