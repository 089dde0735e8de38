package com.galsaza.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test support: the stand-ins of a test class's own (started before the app, which then searches
 * them), the app from its start as a user meets it, and a user's taps, with polling and the texts
 * a screen shows.
 */
public final class StandInSession {

	private StandInSession() {
	}

	/** Starts a stand-in; call from @BeforeClass so that the app started for each test uses it. */
	public static void start(String name, String host, int port) throws Exception {
		// Replaces any earlier start.speaker with this one address.
		speaker.SpeakerStandIn.main(new String[] {"--name", name, "--host", host, "--port", "" + port});
		System.setProperty("start.speaker", host + ":" + port);
	}

	/** Starts stand-ins "name 1" to "name n", the i-th on net + (first + i) at port; the app started for each test searches them all. */
	public static void start(String name, int n, String net, int first, int port) throws Exception {
		StringBuilder all = new StringBuilder();
		for (int i = 1; i <= n; i++) {
			start(name + " " + i, net + (first + i), port);
			all.append(i == 1 ? "" : ",").append(net + (first + i) + ":" + port);
		}
		// The comma-separated list overwrites the single address that each start above set.
		System.setProperty("start.speaker", all.toString());
	}

	/**
	 * What a WebView does on a sign-in stand-in's page: shows it, sends its form with the user's
	 * name and password, and returns the address it is sent on to (null when none).
	 */
	public static String signIn(String url, String user, String password) throws Exception {
		// The user's name goes in as the field "email"; both values are URL-encoded.
		StringBuilder form = new StringBuilder("email=" + URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"));
		// Copies the page's hidden inputs into the form; only inputs with this attribute order and
		// double quotes match.
		Matcher input = Pattern.compile("type=\"hidden\" name=\"(\\w+)\" value=\"([^\"]*)\"").matcher(get(url, null));
		while (input.find()) {
			form.append('&').append(input.group(1)).append('=').append(URLEncoder.encode(input.group(2), "UTF-8"));
		}
		// Posts to the page's address without its query; a url without '?' makes indexOf give -1,
		// and substring then throws.
		HttpURLConnection post = (HttpURLConnection) new URL(url.substring(0, url.indexOf('?'))).openConnection();
		// The redirect is not followed, so that its Location can be returned; any code other than
		// 302 gives null.
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		post.getOutputStream().write(form.toString().getBytes("UTF-8"));
		return post.getResponseCode() == 302 ? post.getHeaderField("Location") : null;
	}

	/** Starts the services stand-in on host (its settings handed to the app) before the app starts. */
	public static void startServices(String host) throws Exception {
		services.ServiceStandIn.start(host, 0);
		System.setProperty("services.started", "true");
	}

	/**
	 * The app from its start, as a user meets it: the splash, the main screen that it opens, "I got
	 * it" tapped, then a tap on the speaker's device-list row (its album image), which makes it current.
	 * Each start is a new run of the app, as in a new process: the statics that a last run left go.
	 */
	public static MusicContentPagersActivity openMain(final String speakerName) throws Exception {
		// Clears statics that an earlier run left: the menu content's root view, and
		// MenuSlideInstaller's uuid field through reflection.
		FragMenuContentCT.rootView = null;
		java.lang.reflect.Field chosen = MenuSlideInstaller.class.getDeclaredField("uuid");
		chosen.setAccessible(true);
		chosen.set(MenuSlideInstaller.getInstance(), null);
		Robolectric.buildActivity(Splash2Activity.class).setup();
		// The started activities are read only after the main looper's clock has run 2600 ms on.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (next != null && !MusicContentPagersActivity.class.getName().equals(next.getComponent().getClassName())) {
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		if (next == null) {
			throw new AssertionError("the splash opens no main screen");
		}
		// visible() attaches the window, so views report isShown, which tapRow and tapText
		// require.
		MusicContentPagersActivity main = Robolectric.buildActivity(MusicContentPagersActivity.class, next).setup().visible().get();
		idle(200);
		main.findViewById(R.id.vimg_know).performClick();
		// The click that makes the speaker current goes to the row's album image.
		MainScreen.row(main, speakerName).findViewById(R.id.vsong_album).performClick();
		until("a tap on its row makes " + speakerName + " current", () -> WAApplication.instance.currentDevice != null
				&& speakerName.equals(WAApplication.instance.currentDevice.name));
		return main;
	}

	/** The fragment that the main screen shows in its content frame (what a menu row opens). */
	public static Fragment shown(FragmentActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.vfrag);
	}

	/** The view of the page the main screen shows; null while it shows none. */
	public static View page(FragmentActivity main) {
		// Null both while no fragment is shown and before the shown fragment has a view.
		return shown(main) == null ? null : shown(main).getView();
	}

	/** Whether the shown page lists the text. */
	public static boolean has(FragmentActivity main, String text) {
		return page(main) != null && texts(page(main)).contains(text);
	}

	/** The shown popup window's content (a search bar, a row's options); null while none shows. */
	public static View popup() {
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Only a popup that is still showing counts; a dismissed latest popup counts as none.
		return w != null && w.isShowing() ? w.getContentView() : null;
	}

	/** Runs the main looper until the shown page lists all the titles; fails after 45 s. */
	public static void showing(FragmentActivity main, String... titles) throws InterruptedException {
		until("the page lists " + String.join(", ", titles), () -> page(main) != null
				&& texts(page(main)).containsAll(java.util.Arrays.asList(titles)));
	}

	/** The app's intent that starts the given activity, once the start has sent it (the starts before it are passed over). */
	public static Intent started(Class<?> activity) throws InterruptedException {
		Intent[] found = new Intent[1];
		until("the app starts " + activity.getSimpleName(), () -> {
			// getNextStartedActivity removes each intent it returns, so intents passed over here
			// are gone for later calls; an intent with no component never matches.
			for (Intent i; found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
				found[0] = i.getComponent() != null && activity.getName().equals(i.getComponent().getClassName()) ? i : null;
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** Lets background threads work, then runs the main looper's clock on by as much. */
	public static void idle(long ms) throws InterruptedException {
		// A real sleep lets background threads run, then the looper's clock moves by the same
		// amount so that delayed posts due by then run.
		Thread.sleep(ms);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper until the condition holds; fails after 45 s. */
	public static void until(String what, BooleanSupplier condition) throws InterruptedException {
		// The condition is checked before any idle, so one that holds at once costs nothing; the
		// 45 s are measured on the wall clock.
		for (long end = System.currentTimeMillis() + 45000; !condition.getAsBoolean(); idle(100)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out: " + what);
			}
		}
	}

	/** The texts of the visible text views under a view (not fields), list rows as their adapters draw them. */
	public static Set<String> texts(View view) {
		Set<String> out = new LinkedHashSet<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, Set<String> out) {
		// A view that isn't VISIBLE is skipped together with everything under it.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Fields are left out so that typed text doesn't count; blank texts are dropped, the
		// others trimmed, and the set keeps the order each text was first seen.
		if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).getText().toString().trim().length() > 0) {
			out.add(((TextView) view).getText().toString().trim());
		}
		// Lists are read through their adapters, so rows off screen count too; their attached
		// children are not walked.
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				collect(adapter.getView(i, null, (ViewGroup) view), out);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** A tap on the row that shows text on the page the main screen shows, once that page shows it. */
	public static void tapRow(FragmentActivity main, String text) throws InterruptedException {
		showing(main, text);
		tapRow(page(main), text);
	}

	/** A tap on the list row under root that shows text: the row's own click where it has one, else the list's item click. */
	public static void tapRow(View root, String text) {
		List<View> all = new ArrayList<View>();
		walk(root, all);
		// The walk lists parents before children, so going backward tries the innermost and last
		// lists first.
		for (int k = all.size() - 1; k >= 0; k--) {
			if (all.get(k) instanceof AdapterView && all.get(k).isShown() && ((AdapterView<?>) all.get(k)).getAdapter() != null) {
				AdapterView<?> list = (AdapterView<?>) all.get(k);
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					View row = list.getAdapter().getView(i, null, list);
					if (texts(row).contains(text)) {
						// A row with its own listener gets performClick, otherwise the list's item
						// click with the row's position and id; a false result from either fails.
						if (!(row.hasOnClickListeners() ? row.performClick() : list.performItemClick(row, i, list.getAdapter().getItemId(i)))) {
							throw new AssertionError("the row " + text + " takes no tap");
						}
						return;
					}
				}
			}
		}
		throw new AssertionError("no row shows " + text + ": " + texts(root));
	}

	/** The row that a list under root draws for the entry that shows text (with its listeners), outer lists first; null when none. */
	public static View row(View root, String text) {
		// A list's own entries are searched before its children, so an outer list's row wins over
		// rows of lists inside it.
		if (root instanceof AdapterView && ((AdapterView<?>) root).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) root;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				View row = list.getAdapter().getView(i, null, list);
				if (texts(row).contains(text)) {
					return row;
				}
			}
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View row = row(((ViewGroup) root).getChildAt(i), text);
			if (row != null) {
				return row;
			}
		}
		return null;
	}

	/** A tap on the shown text view that holds text (or its first parent that takes a click). */
	public static void tapText(View root, String text) {
		List<View> all = new ArrayList<View>();
		walk(root, all);
		for (View v : all) {
			if (v instanceof TextView && v.isShown() && ((TextView) v).getText().toString().contains(text)) {
				// Climbs to the first ancestor that takes a click; when none does, the search goes
				// on with the next text view.
				while (v != null && !v.hasOnClickListeners()) {
					v = v.getParent() instanceof View ? (View) v.getParent() : null;
				}
				if (v != null) {
					v.performClick();
					return;
				}
			}
		}
		throw new AssertionError("nothing to tap shows " + text + ": " + texts(root));
	}

	private static void walk(View v, List<View> out) {
		out.add(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			walk(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** Polls the main looper until the last value delivered into got passes the test, for 15 s; returns it. */
	public static <T> T await(AtomicReference<T> got, Predicate<T> ok) throws InterruptedException {
		// A null value counts as no answer yet; ok is only tested on a value that isn't null.
		for (long end = System.currentTimeMillis() + 15000; !(got.get() != null && ok.test(got.get())) && System.currentTimeMillis() < end; ) {
			idle(50);
		}
		if (!(got.get() != null && ok.test(got.get()))) {
			throw new AssertionError("an answer within 15 s: " + got.get());
		}
		return got.get();
	}

	/** The text's UTF-8 bytes in upper-case hex, as the speaker reports names. */
	public static String hex(String text) {
		StringBuilder hex = new StringBuilder();
		for (byte c : text.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
			// Each byte as two hex digits, negative bytes included: "A" gives "41", "é" gives
			// "C3A9".
			hex.append(String.format("%02X", c));
		}
		return hex.toString();
	}

	/** Polls a stand-in's player status (HOST:PORT, httpapi getPlayerStatus) until it plays the title, for 15 s; returns that status, or fails. */
	public static String playing(String speaker, String title) throws Exception {
		String hex = hex(title);
		String status = "";
		// Needs the play status and the title's hex both somewhere in the body; status starts
		// empty, so there is always at least one poll.
		for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end && !(status.contains("\"status\":\"play\"") && status.contains(hex)); ) {
			idle(100);
			status = get("http://" + speaker + "/httpapi.asp?command=getPlayerStatus", null);
		}
		if (!(status.contains("\"status\":\"play\"") && status.contains(hex))) {
			throw new AssertionError(speaker + " does not play " + title + ": " + status);
		}
		return status;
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
		// A body of 400 or above is read from the error stream so that its text comes back instead
		// of an exception; that stream may be null.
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
		// Example: "200 application/json" then a newline and the body; the type reads "null" when
		// the answer names none.
		return code + " " + type + "\n" + out.toString("UTF-8");
	}

	/** A stand-in speaker's answer (HOST:PORT, httpapi) to the command, as get gives it; the exception's text when the call fails. */
	public static String api(String at, String command) {
		try {
			return get("http://" + at + "/httpapi.asp?command=" + command, null);
		} catch (Exception e) {
			return e.toString();
		}
	}

	/** Taps the main menu's row showing title (the row MenuSlideAdapter binds), once the menu lists it. */
	public static void tapMenu(android.app.Activity activity, String title) throws InterruptedException {
		// Up to 150 rounds with a 100 ms idle each, about 15 s in all.
		for (int i = 0; i < 150; i++) {
			android.widget.ListView menu = menuList(activity.getWindow().getDecorView());
			for (int j = 0; menu != null && j < menu.getAdapter().getCount(); j++) {
				android.view.View row = menu.getAdapter().getView(j, null, menu);
				android.widget.TextView t = (android.widget.TextView) row.findViewById(com.galsaza.R.id.vtitle);
				if (t != null && title.contentEquals(t.getText())) {
					// The click goes to the row's vlayout, not to the row itself.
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
		// The menu is found by its adapter's type; the first such list depth-first wins, and its
		// adapter is never null.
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
