package com.galsaza.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.view.pagesmsccontent.FragMenuContentLT;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test support: a speaker stand-in of a test class's own (started before the app, which then
 * searches it), and its selection in the running app the way a tap on its device-list row does
 * (DeviceViewNormalModeAdapter.selectDevice).
 */
public final class StandInSession {

	private StandInSession() {
	}

	/** Starts a stand-in; call from @BeforeClass so that the app started for each test uses it. */
	public static void start(String name, String host, int port) throws Exception {
		speaker.SpeakerStandIn.main(new String[] {"--name", name, "--host", host, "--port", "" + port});
		System.setProperty("start.speaker", host + ":" + port);
	}

	/** Waits until the app lists the speaker with a provider, then makes it the current device. */
	public static DeviceItem select(String name) throws InterruptedException {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			for (DeviceItem d : WAUpnpDeviceManager.getInstance().getAllDevices()) {
				DlnaServiceProvider p = DlnaServiceProviderPool.getInstance().getProvider(d.uuid);
				if (name.equals(d.name) && p != null) {
					WAApplication.instance.setDlnaServiceProvider(p);
					WAApplication.instance.currentDevice = d;
					WAApplication.instance.deviceKey = d.uuid;
					return d;
				}
			}
			idle(200);
		}
		throw new AssertionError("the app did not find " + name);
	}

	/** Makes the speaker current as a tap on its device-list row does, then waits for the main menu's row titled so. */
	public static View menuEntry(FragmentActivity main, String speakerName, String title) throws InterruptedException {
		MenuSlideInstaller.getInstance().setUuid(select(speakerName).uuid);
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; idle(200)) {
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				ListView menu = f instanceof FragMenuContentLT ? (ListView) f.getView().findViewById(R.id.vlist) : null;
				for (int i = 0; menu != null && menu.getAdapter() != null && i < menu.getAdapter().getCount(); i++) {
					View row = menu.getAdapter().getView(i, null, menu);
					TextView text = row.findViewById(R.id.vtitle);
					if (text != null && title.equals(text.getText().toString())) {
						return row.findViewById(R.id.vlayout);
					}
				}
			}
		}
		throw new AssertionError("the main menu does not show " + title);
	}

	/**
	 * What a WebView does on a sign-in stand-in's page: shows it, sends its form with the user's
	 * name and password, and returns the address it is sent on to (null when none).
	 */
	public static String signIn(String url, String user, String password) throws Exception {
		StringBuilder form = new StringBuilder("email=" + URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
		Matcher input = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(get(url, null));
		while (input.find()) {
			form.append('&').append(input.group(1)).append('=').append(URLEncoder.encode(input.group(2), "UTF-8"));
		}
		HttpURLConnection post = (HttpURLConnection) new URL(url.substring(0, url.indexOf('?'))).openConnection();
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		post.getOutputStream().write(form.toString().getBytes("UTF-8"));
		return post.getResponseCode() == 302 ? post.getHeaderField("Location") : null;
	}

	/** Lets background threads work while the main looper runs what they post. */
	public static void idle(long ms) throws InterruptedException {
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Polls the main looper until the last value delivered into got passes the test, for 15 s; returns it. */
	public static <T> T await(AtomicReference<T> got, Predicate<T> ok) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 15000; !(got.get() != null && ok.test(got.get())) && System.currentTimeMillis() < end; ) {
			idle(50);
		}
		if (!(got.get() != null && ok.test(got.get()))) {
			throw new AssertionError("an answer within 15 s: " + got.get());
		}
		return got.get();
	}

	/** Polls a stand-in's player status (HOST:PORT, httpapi getPlayerStatus) until it plays the title, for 15 s; returns the last status. */
	public static String playing(String speaker, String title) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte c : title.getBytes("UTF-8")) {
			hex.append(String.format("%02X", c));
		}
		String status = "";
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && !(status.contains("\"status\":\"play\"") && status.contains(hex)); ) {
			idle(100);
			status = get("http://" + speaker + "/httpapi.asp?command=getPlayerStatus", null);
		}
		return status.contains(hex) ? status : status + " (not playing " + title + ")";
	}

	/** A GET: status code, then the body as text after a newline. */
	public static String get(String url, String range) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(3000);
		c.setReadTimeout(5000);
		if (range != null) {
			c.setRequestProperty("Range", range);
		}
		int code = c.getResponseCode();
		InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in != null) {
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
			in.close();
		}
		String type = c.getContentType();
		c.disconnect();
		return code + " " + type + "\n" + out.toString("UTF-8");
	}

	/** Taps the main menu's row showing title (the row MenuSlideAdapter binds), once the menu lists it. */
	public static void tapMenu(android.app.Activity activity, String title) throws InterruptedException {
		for (int i = 0; i < 150; i++) {
			android.widget.ListView menu = menuList(activity.getWindow().getDecorView());
			for (int j = 0; menu != null && j < menu.getAdapter().getCount(); j++) {
				android.view.View row = menu.getAdapter().getView(j, null, menu);
				android.widget.TextView t = (android.widget.TextView) row.findViewById(com.galsaza.R.id.vtitle);
				if (t != null && title.contentEquals(t.getText())) {
					row.findViewById(com.galsaza.R.id.vlayout).performClick();
					idle(100);
					return;
				}
			}
			idle(100);
		}
		throw new AssertionError("the main menu shows no " + title);
	}

	private static android.widget.ListView menuList(android.view.View v) {
		if (v instanceof android.widget.ListView && ((android.widget.ListView) v).getAdapter() instanceof com.galsaza.adapter.MenuSlideAdapter) {
			return (android.widget.ListView) v;
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			android.widget.ListView l = menuList(((android.view.ViewGroup) v).getChildAt(i));
			if (l != null) return l;
		}
		return null;
	}
}
