package com.galsaza.action.tidal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.galsaza.app.StandInSession.await;

import com.galsaza.app.StandInSession;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.tidal.TiDalGetUserInfoItem;
import com.galsaza.model.tidal.TiDalLoginBaseItem;
import com.galsaza.model.tidal.TiDalMainBaseItem;
import com.galsaza.model.tidal.TiDalTracksBaseItem;
import com.galsaza.service.MusicPushHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Tidal, through TiDalRequestAction against the Tidal stand-in (tidal.base on the services
 * stand-in): the user signs in through the speaker, browses a genre's tracks page by page,
 * searches, adds a favourite and removes it, and plays a track list on the speaker stand-in
 * (MusicPushHelper.pushPlayQueue).
 */
@RunWith(RobolectricTestRunner.class)
public class TiDalRequestActionTest {

	private static final String SPEAKER = "Tidal Den";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		StandInSession.start(SPEAKER, "127.0.0.61", 49650);
	}

	private static TiDalRequestAction.IOnTiDalRequestTracksDetailListener tracksInto(final AtomicReference<List<TiDalTracksBaseItem>> got) {
		return new TiDalRequestAction.IOnTiDalRequestTracksDetailListener() {
			@Override
			public void onTracksLoaded(String type, int total, List<TiDalTracksBaseItem> list) {
				got.set(list == null ? new ArrayList<TiDalTracksBaseItem>() : list);
			}

			@Override
			public void onError(Throwable err) {
			}
		};
	}

	private static List<String> titles(List<TiDalTracksBaseItem> list) {
		List<String> out = new ArrayList<String>();
		for (TiDalTracksBaseItem t : list) {
			out.add(t.title);
		}
		return out;
	}

	private static TiDalGetUserInfoItem signIn(String uuid) throws Exception {
		final AtomicReference<Object> login = new AtomicReference<Object>();
		TiDalLoginRequest.getInstance().loginWithCredentials(uuid, "Tidal", "anna", "secret", "", new TiDalLoginRequest.IUserLoginListener() {
			@Override
			public void onSuccess(TiDalLoginBaseItem item) {
				login.set(item);
			}

			@Override
			public void onFailure(Throwable e) {
				login.set(e);
			}
		});
		await(login, o -> true);
		final AtomicReference<TiDalGetUserInfoItem> user = new AtomicReference<TiDalGetUserInfoItem>();
		TiDalLoginRequest.getInstance().getUserInfo(uuid, "Tidal", new TiDalLoginRequest.IGetUserInfoListener() {
			@Override
			public void onSuccess(TiDalGetUserInfoItem item) {
				user.set(item);
			}

			@Override
			public void onFailure(Throwable e) {
			}
		});
		return await(user, u -> true);
	}

	@Test
	public void userBrowsesAGenreSearchesKeepsAFavouriteAndPlays() throws Exception {
		DeviceItem device = StandInSession.select(SPEAKER);
		TiDalGetUserInfoItem user = signIn(device.uuid);
		assertEquals("Auto_Define", user.msg);
		assertTrue(user.userId, user.userId.length() > 0 && user.sessionId.length() > 0);

		final AtomicReference<List<TiDalMainBaseItem>> genres = new AtomicReference<List<TiDalMainBaseItem>>();
		TiDalRequestAction.loadGenreCategories("220x146", new TiDalRequestAction.IOnTiDalRequestMainDetailsListener() {
			@Override
			public void onMainItemsLoaded(List<TiDalMainBaseItem> items) {
				genres.set(items);
			}

			@Override
			public void onError(Throwable err) {
			}
		});
		TiDalMainBaseItem pop = await(genres, l -> true).get(0);
		assertEquals("Pop", pop.id);

		// two pages of the genre's tracks
		AtomicReference<List<TiDalTracksBaseItem>> page = new AtomicReference<List<TiDalTracksBaseItem>>();
		TiDalRequestAction.loadPlaylistTracks("genres", pop.title, "tracks", "320x320", 0, 2, tracksInto(page));
		assertEquals("[Morning Song, Paper Boats]", titles(await(page, l -> true)).toString());
		page = new AtomicReference<List<TiDalTracksBaseItem>>();
		TiDalRequestAction.loadPlaylistTracks("genres", pop.title, "tracks", "320x320", 2, 2, tracksInto(page));
		List<TiDalTracksBaseItem> second = await(page, l -> true);
		assertEquals("[Long Way North, Sunny Tape]", titles(second).toString());
		assertEquals("Anna Lind", second.get(0).artist);

		// search: the tracks whose title holds the word
		AtomicReference<List<TiDalTracksBaseItem>> found = new AtomicReference<List<TiDalTracksBaseItem>>();
		TiDalRequestAction.loadArtists("song", "tracks", "320x320", 0, 10, tracksInto(found));
		List<TiDalTracksBaseItem> songs = await(found, l -> true);
		assertEquals("[Morning Song, Evening Song]", titles(songs).toString());

		// a favourite, added and removed
		final AtomicReference<String> status = new AtomicReference<String>();
		TiDalRequestAction.IOnTiDalRequestStatusListener done = new TiDalRequestAction.IOnTiDalRequestStatusListener() {
			@Override
			public void onResult(String result) {
				status.set(result);
			}

			@Override
			public void onError(Throwable err) {
				status.set("error " + err);
			}
		};
		String songId = "" + songs.get(1).songId;
		TiDalRequestAction.sendFormParam(user.userId, "tracks", "trackId", songId, user.sessionId, done);
		assertEquals("success", await(status, s -> true));
		AtomicReference<List<TiDalTracksBaseItem>> favourites = new AtomicReference<List<TiDalTracksBaseItem>>();
		TiDalRequestAction.searchByType(user.userId, "tracks", user.sessionId, "320x320", 0, 50, tracksInto(favourites));
		assertEquals("[Evening Song]", titles(await(favourites, l -> !l.isEmpty())).toString());
		status.set(null);
		TiDalRequestAction.deleteResource(user.userId, "tracks", songId, user.sessionId, done);
		assertEquals("success", await(status, s -> true));
		favourites.set(null);
		TiDalRequestAction.searchByType(user.userId, "tracks", user.sessionId, "320x320", 0, 50, tracksInto(favourites));
		await(favourites, List::isEmpty);

		// play the second page on the speaker, from its first track
		List<AlbumInfo> queue = new ArrayList<AlbumInfo>();
		for (TiDalTracksBaseItem t : second) {
			queue.add(TiDalTracksBaseItem.toAlbumInfo(t));
		}
		SourceItemBase source = new SourceItemBase();
		source.name = "Pop";
		source.source = "Tidal";
		source.searchUrl = "";
		MusicPushHelper.pushPlayQueue(source, queue, 0);
		String playing = StandInSession.playing("127.0.0.61:49650", "Long Way North");
		assertTrue(playing, playing.contains("\"status\":\"play\"") && playing.contains("\"plicount\":\"2\""));
	}

	/** The parser's rules: an entry whose id is no number drops the whole list; an empty array gives null. */
	@Test
	public void malformedOrEmptyAnswersGiveNoList() throws Exception {
		assertNull(TiDalRequestAction.parseFavoriteTracks("320x320",
				new JSONArray("[{\"item\":{\"id\":1,\"title\":\"ok\"}},{\"item\":{\"id\":\"x1\",\"title\":\"bad\"}}]")));
		assertNull(TiDalRequestAction.parseFavoriteTracks("320x320", new JSONArray("[]")));
	}
}
