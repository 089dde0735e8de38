package com.galsaza.action.qobuz;

import static com.galsaza.app.StandInSession.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsaza.app.StandInSession;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.qobuz.QobuzBaseItem;
import com.galsaza.model.qobuz.QobuzGetUserInfoItem;
import com.galsaza.model.qobuz.newrelease.QobuzNewReleasesItem;
import com.galsaza.model.qobuz.search.SearchTracksData;
import com.galsaza.model.qobuz.search.SearchTracksItem;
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
 * Qobuz, through QobuzRequestAction against the Qobuz stand-in (qobuz.base on the services
 * stand-in): the user signs in through the speaker, browses new releases page by page, searches,
 * adds a favourite and removes it, and plays an album on the speaker stand-in
 * (MusicPushHelper.pushPlayQueue with a source and a SearchUrl).
 */
@RunWith(RobolectricTestRunner.class)
public class QobuzRequestActionTest {

	private static final String SPEAKER = "Qobuz Den";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		StandInSession.start(SPEAKER, "127.0.0.62", 49660);
	}

	private static QobuzRequestAction.IRequestCallBack into(final AtomicReference<Object> result) {
		return new QobuzRequestAction.IRequestCallBack() {
			@Override
			public void onSuccess(List<QobuzBaseItem> items) {
				result.set(items == null ? new ArrayList<QobuzBaseItem>() : items);
			}

			@Override
			public void onError(Throwable ex, int errID) {
				result.set(errID);
			}
		};
	}

	@SuppressWarnings("unchecked")
	private static List<QobuzBaseItem> call(AtomicReference<Object> result) throws Exception {
		Object got = await(result, o -> true);
		assertTrue("items, not an error: " + got, got instanceof List);
		return (List<QobuzBaseItem>) got;
	}

	private static List<String> titles(List<QobuzBaseItem> items) {
		List<String> out = new ArrayList<String>();
		for (QobuzBaseItem i : items) {
			out.add(i instanceof QobuzNewReleasesItem ? ((QobuzNewReleasesItem) i).title : ((SearchTracksItem) i).title);
		}
		return out;
	}

	@Test
	public void userBrowsesNewReleasesSearchesKeepsAFavouriteAndPlays() throws Exception {
		DeviceItem device = StandInSession.select(SPEAKER);
		final AtomicReference<QobuzGetUserInfoItem> user = new AtomicReference<QobuzGetUserInfoItem>();
		QobuzRequestAction.loginUser("Qobuz", "carl", "secret", "", new QobuzRequestAction.IGetUserInfoListener() {
			@Override
			public void onSuccess(QobuzGetUserInfoItem item) {
				user.set(item);
			}

			@Override
			public void onError(Throwable error) {
			}
		});
		QobuzGetUserInfoItem signedIn = await(user, u -> true);
		assertEquals("carl", signedIn.username);
		assertTrue(signedIn.userAuthToken.length() > 0);
		signedIn.deviceId = device.uuid;
		QobuzSharedPreference.getInstance().saveUserInfo(signedIn);

		// new releases, two pages
		AtomicReference<Object> result = new AtomicReference<Object>();
		QobuzRequestAction.getNewReleases(2, 0, into(result));
		assertEquals("[First Light, Northern Roads]", titles(call(result)).toString());
		result.set(null);
		QobuzRequestAction.getNewReleases(2, 2, into(result));
		List<QobuzBaseItem> second = call(result);
		assertEquals("[Blue Harbour, Summer Tapes]", titles(second).toString());

		// search
		result.set(null);
		QobuzRequestAction.searchAllTracks("song", 0, 10, into(result));
		List<SearchTracksItem> songs = ((SearchTracksData) call(result).get(0)).items;
		assertEquals(2, songs.size());
		assertEquals("Evening Song", songs.get(1).title);

		// a favourite, added and removed
		result.set(null);
		QobuzRequestAction.createFavorite("track_ids", songs.get(1).id, into(result));
		call(result);
		result.set(null);
		QobuzRequestAction.getUserFavorites("tracks", into(result));
		await(result, l -> l instanceof List && !((List<?>) l).isEmpty());
		assertEquals("[Evening Song]", titles(call(result)).toString());
		result.set(null);
		QobuzRequestAction.deleteFavorite("track_ids", songs.get(1).id, into(result));
		call(result);
		result.set(null);
		QobuzRequestAction.getUserFavorites("tracks", into(result));
		await(result, l -> l instanceof List && ((List<?>) l).isEmpty());

		// the second page's first album plays on the speaker, which fetches its tracks itself
		QobuzNewReleasesItem album = (QobuzNewReleasesItem) second.get(0);
		SourceItemBase source = new SourceItemBase();
		source.name = album.title;
		source.source = "Qobuz";
		source.searchUrl = System.getProperty("qobuz.base") + "/api.json/0.2/album/get?album_id=" + album.id + "&user_auth_token=" + signedIn.userAuthToken;
		List<AlbumInfo> queue = new ArrayList<AlbumInfo>();
		queue.add(new AlbumInfo());
		MusicPushHelper.pushPlayQueue(source, queue, 0);
		String playing = StandInSession.playing("127.0.0.62:49660", "Blue Harbour");
		assertTrue(playing, playing.contains("\"status\":\"play\""));
	}
}
