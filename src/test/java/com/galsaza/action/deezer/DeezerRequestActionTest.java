package com.galsaza.action.deezer;

import static com.galsaza.app.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galsaza.app.StandInSession;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.deezer.DeezerUserInfoItem;
import com.galsaza.service.MusicPushHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Deezer, through DeezerRequestAction against the Deezer stand-in, from the list_url that the
 * speaker's sign-in hands out: the user browses a genre's tracks page by page, searches, adds a
 * favourite and removes it (the track's own actions), and plays the genre's tracks on the speaker
 * stand-in (MusicPushHelper.pushPlayQueue with a source and a SearchUrl).
 */
@RunWith(RobolectricTestRunner.class)
public class DeezerRequestActionTest {

	private static final String SPEAKER = "Deezer Den";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		StandInSession.start(SPEAKER, "127.0.0.63", 49670);
	}

	/** getEntry's answer for the url: the entry, or the error. */
	private static Object get(String url) throws Exception {
		final AtomicReference<Object> result = new AtomicReference<Object>();
		DeezerRequestAction.getEntry(url, new DeezerRequestAction.DeezerListener1<DeezerEntry>() {
			@Override
			public void onSuccess(DeezerEntry data) {
				result.set(data);
			}

			@Override
			public void onError(Throwable error) {
				result.set(error);
			}
		});
		return await(result, o -> true);
	}

	private static DeezerEntry entry(String url) throws Exception {
		Object got = get(url);
		if (got instanceof Throwable) {
			throw new AssertionError(url, (Throwable) got);
		}
		return (DeezerEntry) got;
	}

	/** The entry of the list whose key holds the text. */
	private static DeezerEntry find(List<DeezerEntry> entries, String key) {
		for (DeezerEntry e : entries) {
			if (e.key.contains(key)) {
				return e;
			}
		}
		throw new AssertionError("no " + key);
	}

	private static List<String> titles(DeezerEntry list) {
		List<String> out = new ArrayList<String>();
		for (DeezerEntry e : list.content.entries) {
			out.add(e.title);
		}
		return out;
	}

	private static DeezerUserInfoItem signIn() throws Exception {
		final AtomicReference<Object> got = new AtomicReference<Object>();
		DeezerLoginRequest.DeezerUserInfoListener into = new DeezerLoginRequest.DeezerUserInfoListener() {
			@Override
			public void onSuccess(DeezerUserInfoItem item) {
				got.set(item);
			}

			@Override
			public void onFailure(Throwable error) {
				got.set(error);
			}
		};
		DeezerLoginRequest.getInstance().userLogin("Deezer", "dora", "secret", "", into);
		await(got, o -> true);
		got.set(null);
		DeezerLoginRequest.getInstance().getUserInfo("Deezer", into);
		return (DeezerUserInfoItem) await(got, o -> true);
	}

	@Test
	public void userBrowsesAGenreSearchesKeepsAFavouriteAndPlays() throws Exception {
		DeviceItem device = StandInSession.select(SPEAKER);
		DeezerUserInfoItem user = signIn();
		DeezerSharedPreference.getInstance().saveUserInfo(user, device.uuid);
		List<DeezerEntry> menu = entry(user.listUrl).content.entries;

		// a genre's tracks, two pages
		DeezerEntry genres = entry(find(menu, "genres").summary);
		DeezerEntry pop = entry(find(genres.content.entries, "genre.132").summary);
		DeezerEntry tracks = find(pop.content.entries, "genre.132.tracks");
		DeezerEntry first = entry(tracks.summary);
		assertEquals("[Morning Song, Paper Boats, Long Way North]", titles(first).toString());
		assertEquals(5, first.content.collection.total);
		DeezerEntry second = entry(first.content.pagination.next);
		assertEquals("[Sunny Tape, Evening Song]", titles(second).toString());
		assertEquals("", second.content.pagination.next);

		// search: the category entries, then the tracks
		DeezerEntry search = entry(find(menu, "search").summary + "?t=all&q=song");
		assertTrue(search.title, search.title.contains("song"));
		DeezerEntry songs = entry(find(search.content.entries, "search.track").summary);
		assertEquals("[Morning Song, Evening Song]", titles(songs).toString());

		// a favourite, added and removed through the track's own actions; the library lists it
		DeezerEntry song = songs.content.entries.get(1);
		entry(find(song.children, "favorite.insert").summary);
		String library = find(entry(find(menu, "library").summary).content.entries, "library.tracks").summary;
		DeezerEntry kept = entry(library);
		assertEquals("[Evening Song]", titles(kept).toString());
		entry(find(kept.content.entries.get(0).children, "favorite.remove").summary);
		assertEquals("[]", titles(entry(library)).toString());

		// the genre's tracks play on the speaker, which fetches them itself
		SourceItemBase source = new SourceItemBase();
		source.name = "Pop tracks";
		source.source = "Deezer";
		source.searchUrl = tracks.summary;
		List<AlbumInfo> queue = new ArrayList<AlbumInfo>();
		queue.add(new AlbumInfo());
		MusicPushHelper.pushPlayQueue(source, queue, 0);
		String playing = StandInSession.playing("127.0.0.63:49670", "Pop tracks");
		assertTrue(playing, playing.contains("\"status\":\"play\""));
	}

	/** Error paths: with no access token the service's message is the error; an empty url is an error. */
	@Test
	public void signedOutAnswersAndEmptyUrlsAreErrors() throws Exception {
		DeezerSharedPreference.getInstance().saveUserInfo(new DeezerUserInfoItem(), StandInSession.select(SPEAKER).uuid);
		assertEquals("Please sign in to Deezer", ((Throwable) get(System.getProperty("services.base") + "/deezer")).getMessage());
		assertNull(DeezerRequestAction.getEntry("", null));
		assertEquals("url is Empty.", ((Throwable) get("")).getMessage());
	}
}
