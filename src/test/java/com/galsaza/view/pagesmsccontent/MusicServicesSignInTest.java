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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccontent.tidal.FragTiDalLogin;
import com.galsaza.view.pagesmsccontent.tidal.FragTiDalMain;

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
		FragmentActivity main = Robolectric.buildActivity(MusicContentPagersActivity.class, new Intent()).setup().get();
		StandInSession.select(SPEAKER);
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
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				b.append(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return b.toString() + "|";
	}

	/** Types the user and password into the sign-in page and taps its confirm button. */
	private static void signIn(View page, String user, String password) {
		((EditText) page.findViewById(R.id.veditname)).setText(user);
		((EditText) page.findViewById(R.id.veditpwd)).setText(password);
		page.findViewById(R.id.vconfirm).performClick();
	}

	@Test
	public void tidal() throws Exception {
		final FragmentActivity main = tapMenu("TIDAL");
		assertTrue("sign-in page: " + shown(main), until(() -> shown(main) instanceof FragTiDalLogin));
		View page = shown(main).getView();
		signIn(page, "tina", "");
		StandInSession.idle(500);
		assertTrue("an empty password is refused: " + shown(main), shown(main) instanceof FragTiDalLogin);
		signIn(page, "tina", "secret");
		assertTrue("Tidal's main page: " + shown(main), until(() -> shown(main) instanceof FragTiDalMain));
	}
}
