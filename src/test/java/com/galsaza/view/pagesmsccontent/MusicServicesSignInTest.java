package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.StandInSession;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerLogin;
import com.galsaza.view.pagesmsccontent.deezer.FragDeezerMainContent;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzLogin;
import com.galsaza.view.pagesmsccontent.qobuz.FragQobuzMainContent;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyLogin;
import com.galsaza.view.pagesmsccontent.rhapsody.FragRhapsodyMainContent;
import com.galsaza.view.pagesmsccontent.tidal.FragTiDalLogin;
import com.galsaza.view.pagesmsccontent.tidal.FragTiDalMain;
import com.galsaza.view.pagesmsccontent.tidal.genres.FragTabGenresMain;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The music services from the main screen: the menu built from the speaker's sources offers each
 * service; a tap opens it, the speaker tells that nobody is signed in, the service's sign-in page
 * refuses an empty password and signs in with one, and the service's main page follows.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicServicesSignInTest {

	private static final String SPEAKER = "Music Den";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		StandInSession.start(SPEAKER, "127.0.0.65", 49690);
	}

	private static boolean until(BooleanSupplier ok) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !ok.getAsBoolean() && System.currentTimeMillis() < end; ) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return ok.getAsBoolean();
	}

	/** The fragment shown in the content area (R.id.vfrag). */
	private static Fragment shown(FragmentActivity a) {
		return a.getSupportFragmentManager().findFragmentById(R.id.vfrag);
	}

	/** The main screen with the speaker selected, after a tap on the menu row with this text. */
	private static FragmentActivity tapMenu(String row) throws Exception {
		StandInSession.select(SPEAKER);
		FragmentActivity main = Robolectric.buildActivity(MusicContentPagersActivity.class, new Intent()).setup().get();
		View left = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			left = f instanceof FragMenuContentLT ? f.getView() : left;
		}
		final ListView menu = (ListView) left.findViewById(R.id.vlist);
		assertTrue("the menu is built", until(() -> menu.getAdapter() != null && menu.getAdapter().getCount() > 0));
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View v = menu.getAdapter().getView(i, null, menu);
			if (texts(v).contains(row)) {
				clickable(v).performClick();
				return main;
			}
		}
		throw new AssertionError("no menu row " + row);
	}

	private static View clickable(View v) {
		if (v.hasOnClickListeners()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View c = clickable(((ViewGroup) v).getChildAt(i));
				if (c != null) {
					return c;
				}
			}
		}
		return null;
	}

	private static String texts(View v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof TextView) {
			b.append('|').append(((TextView) v).getText());
		}
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			for (int i = 0; i < ((AdapterView<?>) v).getAdapter().getCount(); i++) {
				b.append(texts(((AdapterView<?>) v).getAdapter().getView(i, null, (ViewGroup) v)));
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				b.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString() + "|";
	}

	/**
	 * Taps the menu row, waits for the sign-in page, signs in once with an empty password (refused:
	 * the page stays) and once with one, and waits for the service's main page.
	 */
	private static FragmentActivity signInFromMenu(String row, Class<?> login, int userField, int passwordField, Class<?> home) throws Exception {
		final FragmentActivity main = tapMenu(row);
		assertTrue("sign-in page: " + shown(main), until(() -> login.isInstance(shown(main))));
		View page = shown(main).getView();
		((EditText) page.findViewById(userField)).setText("tina");
		page.findViewById(R.id.vconfirm).performClick();
		StandInSession.idle(1000);
		assertTrue("an empty password is refused: " + shown(main), login.isInstance(shown(main)));
		((EditText) page.findViewById(passwordField)).setText("secret");
		page.findViewById(R.id.vconfirm).performClick();
		assertTrue(row + "'s main page: " + shown(main), until(() -> home.isInstance(shown(main))));
		return main;
	}

	/** Tidal, then its Genres row: the genres page names the service's genres. */
	@Test
	public void tidal() throws Exception {
		final FragmentActivity main = signInFromMenu("TIDAL", FragTiDalLogin.class, R.id.veditname, R.id.veditpwd, FragTiDalMain.class);
		ListView rows = (ListView) shown(main).getView().findViewById(R.id.content_view);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (texts(rows.getAdapter().getView(i, null, rows)).contains("|" + SkinResourcesUtils.resolveString("tidal_Genres") + "|")) {
				rows.performItemClick(null, i, 0);
			}
		}
		assertTrue("the genres by name: " + shown(main), until(() -> shown(main) instanceof FragTabGenresMain && texts(shown(main).getView()).contains("|Pop|")));
	}

	@Test
	public void napster() throws Exception {
		signInFromMenu("Napster", FragRhapsodyLogin.class, R.id.et_username, R.id.et_passwd, FragRhapsodyMainContent.class);
	}

	@Test
	public void qobuz() throws Exception {
		signInFromMenu(SkinResourcesUtils.resolveString("content_Qobuz"), FragQobuzLogin.class, R.id.veditname, R.id.veditpwd, FragQobuzMainContent.class);
	}

	@Test
	public void deezer() throws Exception {
		signInFromMenu(SkinResourcesUtils.resolveString("Deezer"), FragDeezerLogin.class, R.id.et_username, R.id.et_passwd, FragDeezerMainContent.class);
	}
}
