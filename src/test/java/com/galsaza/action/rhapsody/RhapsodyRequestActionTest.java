package com.galsaza.action.rhapsody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.galsaza.app.StandInSession.await;

import com.galsaza.app.StandInSession;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.rhapsody.Album;
import com.galsaza.model.rhapsody.NapsterSourceItem;
import com.galsaza.model.rhapsody.RhapsodyGetUserInfoItem;
import com.galsaza.model.rhapsody.RhapsodyLoginBaseItem;
import com.galsaza.model.rhapsody.Tracks;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Napster (Rhapsody), through RhapsodyRequestAction against the Napster stand-in (napster.base on
 * the services stand-in): the user signs in through the speaker, browses new releases page by
 * page and a genre's top tracks, searches, adds a favourite and removes it, and plays a track's
 * station on the speaker stand-in (MusicPushHelper.pushPlayQueue with a source and a SearchUrl).
 */
@RunWith(RobolectricTestRunner.class)
public class RhapsodyRequestActionTest {

	private static final String SPEAKER = "Napster Den";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		StandInSession.start(SPEAKER, "127.0.0.66", 49700);
	}

	/** Runs parseTrackList and returns the list it delivers, or the error. */
	private static Object parse(String answer) {
		final AtomicReference<Object> result = new AtomicReference<Object>();
		RhapsodyRequestAction.parseTrackList(answer, into(result));
		return result.get();
	}

	@SuppressWarnings("rawtypes")
	private static RhapsodyRequestListener.RhapsodyListRequestListener into(final AtomicReference<Object> result) {
		return new RhapsodyRequestListener.RhapsodyListRequestListener<Object>() {
			@Override
			public void onSuccess(List<Object> list) {
				result.set(list == null ? new ArrayList<Object>() : list);
			}

			@Override
			public void onError(Throwable e) {
				result.set(e);
			}
		};
	}

	private static List<String> names(Object list) {
		List<String> out = new ArrayList<String>();
		for (Object o : (List<?>) list) {
			out.add(o instanceof Tracks ? ((Tracks) o).title : ((Album) o).title);
		}
		return out;
	}

	private static Object call(AtomicReference<Object> result) throws Exception {
		Object got = await(result, o -> true);
		if (got instanceof Throwable) {
			throw new AssertionError("an answer", (Throwable) got);
		}
		return got;
	}

	private static IOkHttpRequestCallback callback(final AtomicReference<Object> result) {
		return new IOkHttpRequestCallback() {
			@Override
			public void onSuccess2(Object o) {
				result.set("ok");
			}

			@Override
			public void onError2(Exception e) {
				result.set(e);
			}
		};
	}

	@Test
	public void userBrowsesSearchesKeepsAFavouriteAndPlaysAStation() throws Exception {
		DeviceItem device = StandInSession.select(SPEAKER);
		final AtomicReference<Object> result = new AtomicReference<Object>();
		RhapsodyLoginRequest.getInstance().userLogin(device.uuid, "Rhapsody", "bert", "secret", "", new RhapsodyLoginRequest.IGetUserLoginListener() {
			@Override
			public void onSuccess(RhapsodyLoginBaseItem item) {
				result.set(item);
			}

			@Override
			public void onError(Throwable error) {
				result.set(error);
			}
		});
		call(result);
		result.set(null);
		RhapsodyLoginRequest.getInstance().getUserInfo(device.uuid, "Rhapsody", new RhapsodyLoginRequest.IGetUserInfoListener() {
			@Override
			public void onSuccess(RhapsodyGetUserInfoItem item) {
				result.set(item);
			}

			@Override
			public void onError(Throwable error) {
				result.set(error);
			}
		});
		RhapsodyGetUserInfoItem user = (RhapsodyGetUserInfoItem) call(result);
		assertEquals("Auto_Define", user.msg);
		assertEquals("bert", user.username);
		RhapsodySharedPreference.getInstance().saveUserInfo(user, device.uuid, "Rhapsody");

		// new releases, two pages; a genre's top tracks
		result.set(null);
		RhapsodyRequestAction.getAlbumPage(0, 2, into(result));
		assertEquals("[First Light, Northern Roads]", names(call(result)).toString());
		result.set(null);
		RhapsodyRequestAction.getAlbumPage(2, 2, into(result));
		assertEquals("[Blue Harbour, Summer Tapes]", names(call(result)).toString());
		result.set(null);
		RhapsodyRequestAction.getGenreTopTracks("g.299", 0, 100, into(result));
		assertEquals("[Harbour Lights, Slow Tide]", names(call(result)).toString());

		// search
		result.set(null);
		RhapsodyRequestAction.search(10, "song", "track", new RhapsodyRequestListener.RhapsodyListRequestListener3<Tracks>() {
			@Override
			public void onSuccess(List<Tracks> list, String type, String keyword) {
				result.set(list);
			}

			@Override
			public void onError(Throwable e, String type) {
				result.set(e);
			}
		});
		@SuppressWarnings("unchecked")
		List<Tracks> songs = (List<Tracks>) call(result);
		assertEquals("[Morning Song, Evening Song]", names(songs).toString());
		Tracks song = songs.get(1);
		assertEquals("Mika Sol", song.artist.name);

		// a favourite, added and removed
		result.set(null);
		RhapsodyRequestAction.markLikeTrack(device.uuid, null, song.trackId, callback(result));
		assertEquals("ok", call(result));
		result.set(null);
		RhapsodyRequestAction.getMemberFavoriteTracks(device.uuid, 0, 100, into(result), false);
		assertEquals(Arrays.asList("Evening Song"), names(call(result)));
		result.set(null);
		RhapsodyRequestAction.deleteTrackInFavorites(device.uuid, song.trackId, callback(result));
		assertEquals("ok", call(result));
		result.set(null);
		RhapsodyRequestAction.getMemberFavoriteTracks(device.uuid, 0, 100, into(result), false);
		assertEquals("[]", names(call(result)).toString());

		// the song's station plays on the speaker, which fetches its tracks itself
		NapsterSourceItem station = new NapsterSourceItem();
		station.name = song.title + " Station";
		station.source = "Rhapsody";
		station.sourceKey = user.username;
		station.searchUrl = String.format(RhapsodyConstants.getStationTracksUrl(), song.trackId);
		assertTrue(station.searchUrl, station.searchUrl.startsWith(System.getProperty("napster.base") + "/stations/"));
		List<AlbumInfo> queue = new ArrayList<AlbumInfo>();
		queue.add(new AlbumInfo());
		MusicPushHelper.pushPlayQueue(station, queue, 0);
		String playing = StandInSession.playing("127.0.0.66:49700", "Evening Song Station");
		assertTrue(playing, playing.contains("\"status\":\"play\""));
	}

	/** Error paths: an empty answer and an answer that is not a JSON array are errors; a track whose duration is no number keeps the fields before it. */
	@Test
	public void emptyOrWrongAnswersAreErrors() {
		assertTrue(parse("") instanceof Throwable);
		assertTrue(parse("{\"tracks\":[]}") instanceof Throwable);
		@SuppressWarnings("unchecked")
		List<Tracks> tracks = (List<Tracks>) parse("[{\"id\":\"Tra.5\",\"name\":\"Odd\",\"duration\":\"long\",\"artist\":{\"name\":\"X\"}}]");
		assertEquals("Odd", tracks.get(0).title);
		assertNull(tracks.get(0).artist);
	}
}
