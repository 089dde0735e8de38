package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.galsaza.app.StandInSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The main menu's rows of services played from another app: Spotify opens the app's page that
 * tells how to play to the speaker with Spotify; QQ Music opens the QQ Music app when the phone
 * has it, and nothing when it has not.
 */
@RunWith(RobolectricTestRunner.class)
public class HostAppRowsTest {

	private static final String SPEAKER = "Host Den";

	/**
	 * A speaker of each test's own: the app keeps the speaker that the user last picked (and the
	 * speaker its sign-in), so each test starts, as a new user does, with a speaker of its own.
	 */
	@BeforeClass
	public static void standIns() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		StandInSession.startServices("127.0.21.7");
		// Two speakers, opened as SPEAKER + " 1" and SPEAKER + " 2", one for each test.
		StandInSession.start(SPEAKER, 2, "127.0.21.", 49, 49750);
	}

	/** The activities started since the last call; the latest, or null. */
	private static Intent started() {
		// Empties the queue of recorded starts, so each call sees only what was started since the
		// previous one.
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent last = null;
		for (Intent i = app.getNextStartedActivity(); i != null; i = app.getNextStartedActivity()) {
			last = i;
		}
		return last;
	}

	/** The Spotify row: a page that names the speaker to pick in Spotify. */
	@Test
	public void spotifyRow() throws Exception {
		MusicContentPagersActivity main = StandInSession.openMain(SPEAKER + " 1");
		// Clears what openMain started, so the next call returns only what the tap opened.
		started();
		StandInSession.tapMenu(main, "Spotify");
		StandInSession.idle(500);
		Intent page = started();
		assertEquals(ContainerActivity.class.getName(), page.getComponent().getClassName());
		// visible() attaches the window, so the decor view holds the page's texts.
		Activity shown = Robolectric.buildActivity(ContainerActivity.class, page).setup().visible().get();
		StandInSession.idle(500);
		assertTrue(StandInSession.texts(shown.getWindow().getDecorView()).toString(),
				StandInSession.texts(shown.getWindow().getDecorView()).contains("Listen to Spotify on " + SPEAKER + " 1 using the Spotify app as a remote."));
	}

	/** The QQ Music row: nothing opens without QQ Music on the phone; with it, QQ Music opens. */
	@Test
	public void qqMusicRow() throws Exception {
		MusicContentPagersActivity main = StandInSession.openMain(SPEAKER + " 2");
		started();
		StandInSession.tapMenu(main, "content_QQMusic");
		StandInSession.idle(500);
		// No QQ Music package is known to the package manager yet, so the tap opens nothing.
		assertNull(started());
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName qq = new ComponentName("com.tencent.qqmusic", "com.tencent.qqmusic.activity.AppStarterActivity");
		// Adds a MAIN/LAUNCHER activity for the package. This is what Android's launch-intent
		// lookup for a package searches for.
		pm.addActivityIfNotPresent(qq);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(qq, launcher);
		StandInSession.tapMenu(main, "content_QQMusic");
		StandInSession.idle(500);
		// The same row, tapped again once the package is there, now opens QQ Music.
		assertEquals("com.tencent.qqmusic", started().getComponent().getPackageName());
	}
}
