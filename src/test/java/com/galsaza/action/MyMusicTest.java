package com.galsaza.action;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.galsaza.R;
import com.galsaza.app.MainScreen;
import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.zalsabex.SkinResourcesUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalia.mediaserver.MediaStoreProvider;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs favourites, history (Recently Played), playlists and playlists-add-from-song-row, from the
 * app's start: phone songs played on the speaker stand-in, then kept by the play view's heart, by
 * the history, and in a playlist made on My Playlists, filled from the history's manage screen or
 * from a song row's "more" option; a song tapped in each list plays again.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMusicTest {

	private static final String SPEAKER = "H4 Study";
	private static final String AT = "127.0.24.3:49643";

	private MusicContentPagersActivity main;

	@BeforeClass
	public static void startSpeaker() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		StandInSession.start(SPEAKER, "127.0.24.3", 49643);
	}

	private static String s(String key) {
		return SkinResourcesUtils.resolveString(key);
	}

	@Before
	public void songsOnThePhone() throws Exception {
		// This runs before each test: Robolectric gives each test a fresh environment, so the
		// provider and its three songs are set up again every time.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		MediaStoreProvider.song("Music", "Alpha Song", "audio/mpeg", "Alpha Song");
		MediaStoreProvider.song("Music", "Beta Song", "audio/mpeg", "Beta Song");
		MediaStoreProvider.song("Music", "Gamma Song", "audio/mpeg", "Gamma Song");
		main = StandInSession.openMain(SPEAKER);
	}

	private View page() {
		return StandInSession.shown(main).getView();
	}

	private void myMusicRow(String title) throws Exception {
		StandInSession.tapMenu(main, s("mymusic_My_Music"));
		StandInSession.tapRow(page(), title);
		// Gives the chosen page half a second to open before it is read.
		StandInSession.idle(500);
	}

	/** My Music, Phone, a tap on the song: it plays, and the play view shows it. */
	private void play(String title) throws Exception {
		myMusicRow(s("content_Phone"));
		// The phone page fills after it shows, so this waits until the song's row is there before
		// tapping it.
		StandInSession.until("the phone page lists " + title, () -> StandInSession.texts(page()).contains(title));
		StandInSession.tapRow(page(), title);
		StandInSession.playing(AT, title);
		// The play view is the fragment tagged "sliding up"; this waits until it shows the new
		// song.
		StandInSession.until("the play view shows " + title,
				() -> StandInSession.texts(main.getSupportFragmentManager().findFragmentByTag("sliding up").getView()).contains(title));
	}

	/** My Playlists: Edit, its add button, the name typed, Confirm, Done. */
	private void newPlaylist(String name) throws Exception {
		myMusicRow(s("mymusic_My_Playlists"));
		// In My Playlists the "more" button is Edit; in edit mode the back button is the add
		// button, and the next "more" is Done.
		page().findViewById(R.id.vmore).performClick();
		StandInSession.idle(2100);
		page().findViewById(R.id.vback).performClick();
		// The add button's name prompt is the newest dialog.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) dialog.findViewById(R.id.valias)).setText(name);
		dialog.findViewById(R.id.vconfirm).performClick();
		StandInSession.idle(500);
		page().findViewById(R.id.vmore).performClick();
		StandInSession.until("My Playlists lists " + name, () -> StandInSession.texts(page()).contains(name));
	}

	/** The activity that the app asked Android to start, made from that intent as Android does. */
	private static <T extends Activity> T started(Class<T> type) throws Exception {
		// Takes the next intent the app asked to start; a null or another class fails the
		// assertion before getComponent is read.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue("the app starts " + type.getSimpleName(), next != null && type.getName().equals(next.getComponent().getClassName()));
		// Built from that intent, so the activity gets the extras the app put in it.
		T a = Robolectric.buildActivity(type, next).setup().get();
		StandInSession.idle(500);
		return a;
	}

	@Test
	public void aSongHeartedInThePlayViewIsListedInFavoritesAndPlaysFromThere() throws Exception {
		play("Alpha Song");
		// The play view gets over two seconds with the song before the heart is tapped.
		StandInSession.idle(2100);
		MainScreen.play(main, R.id.vfavorite).performClick();
		StandInSession.idle(500);
		// Another song is played next, so Favorites must list Alpha after the play view has moved
		// on.
		play("Beta Song");
		StandInSession.tapMenu(main, s("favorite_Favorites"));
		StandInSession.until("Favorites lists Alpha", () -> StandInSession.texts(page()).contains("Alpha Song"));
		StandInSession.tapRow(page(), "Alpha Song");
		StandInSession.playing(AT, "Alpha Song");
	}

	@Test
	public void recentlyPlayedListsEverySongPlayedNewestFirst() throws Exception {
		play("Beta Song");
		play("Alpha Song");
		play("Gamma Song");
		myMusicRow(s("mymusic_Recently_Played"));
		List<String> seen = new ArrayList<String>(StandInSession.texts(page()));
		// retainAll keeps the page's order and drops every other text, leaving just the three
		// titles as listed: the reverse of the play order.
		seen.retainAll(java.util.Arrays.asList("Alpha Song", "Beta Song", "Gamma Song"));
		org.junit.Assert.assertEquals("[Gamma Song, Alpha Song, Beta Song]", seen.toString());
		StandInSession.tapRow(page(), "Beta Song");
		StandInSession.playing(AT, "Beta Song");
	}

	@Test
	public void songsTickedInRecentlyPlayedGoToANewPlaylistAndPlayFromIt() throws Exception {
		// The playlist is made first, so the add-to-playlist screen can list it.
		newPlaylist("Road Trip");
		play("Beta Song");
		play("Alpha Song");
		myMusicRow(s("mymusic_Recently_Played"));
		page().findViewById(R.id.vmore).performClick();
		Dialog more = ShadowDialog.getLatestDialog();
		// The "more" dialog's music row opens the manage screen.
		more.getWindow().getDecorView().findViewById(R.id.vmusiclayout).performClick();
		Activity manage = started(com.galsaza.view.pagesmsccontent.mymusic.TabMusicRecentlyMgtActivity.class);
		StandInSession.tapRow(manage.getWindow().getDecorView(), "Beta Song");
		manage.findViewById(R.id.vbtnadded).performClick();
		Activity add = started(com.galsaza.view.pagesmsccontent.mymusic.TabAdd2PlayListMgtActivity.class);
		StandInSession.tapRow(add.getWindow().getDecorView(), "Road Trip");
		// Closing the manage screen brings back the main screen for the next menu tap.
		manage.finish();
		myMusicRow("Road Trip");
		StandInSession.until("Road Trip lists Beta", () -> StandInSession.texts(page()).contains("Beta Song"));
		StandInSession.tapRow(page(), "Beta Song");
		StandInSession.playing(AT, "Beta Song");
	}

	@Test
	public void aPhoneSongAddedToAPlaylistFromItsRowPlaysFromThePlaylist() throws Exception {
		newPlaylist("Night Drive");
		myMusicRow(s("content_Phone"));
		StandInSession.until("the phone page lists Gamma", () -> StandInSession.texts(page()).contains("Gamma Song"));
		View gamma = StandInSession.row(page(), "Gamma Song");
		assertNotNull("no row shows Gamma Song", gamma);
		gamma.findViewById(R.id.vmore).performClick();
		StandInSession.idle(500);
		// The row's "more" button opens a popup; its Add to playlist row leads to the playlist
		// list on the page.
		StandInSession.tapRow(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), s("content_Add_to_playlist"));
		StandInSession.idle(500);
		// Tapping a playlist adds the song to it.
		StandInSession.tapRow(page(), "Night Drive");
		StandInSession.idle(500);
		myMusicRow("Night Drive");
		StandInSession.until("Night Drive lists Gamma", () -> StandInSession.texts(page()).contains("Gamma Song"));
		StandInSession.tapRow(page(), "Gamma Song");
		StandInSession.playing(AT, "Gamma Song");
	}
}
