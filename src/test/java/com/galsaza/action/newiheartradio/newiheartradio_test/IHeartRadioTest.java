package com.galsaza.action.newiheartradio.newiheartradio_test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.galsaza.R;
import com.galsaza.app.StandInSession;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.newiheartradio.model.FavoriteItem;
import com.galsaza.model.newiheartradio.model.IHeartRadioType;
import com.galsaza.model.newiheartradio.model.LiveRadio;
import com.galsaza.model.newiheartradio.model.SearchStationItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragPrivateMainContent;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragTabIndexPage;
import com.galsaza.view.pagesmsccontent.newiheartradio.NFragTabLoginRequestPage;
import com.zalsabex.SkinResourcesUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

/**
 * Job: iHeartRadio, against the services' stand-in (iheartradio.base): opened from the main menu,
 * its login page signs in through the speaker (an empty address is refused); then live genres and
 * a genre's stations, a search, a favourite added and removed for the signed-in profile, and a
 * live station pushed as the live-radio page does, which the speaker stand-in plays.
 */
@RunWith(RobolectricTestRunner.class)
public class IHeartRadioTest {

	private static final String SPEAKER = "H8 iHeart";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		StandInSession.start(SPEAKER, "127.0.0.84", 49841);
	}

	private static <T> T await(AtomicReference<T> got) throws InterruptedException {
		for (int i = 0; i < 100 && got.get() == null; i++) {
			StandInSession.idle(100);
		}
		return got.get();
	}

	private static Fragment top(FragmentActivity activity) throws InterruptedException {
		StandInSession.idle(100);
		return activity.getSupportFragmentManager().findFragmentById(R.id.vfrag);
	}

	/** Signs in on the login page: the address and password typed, then the login button. */
	private static void login(FragmentActivity activity, String account) throws InterruptedException {
		View page = top(activity).getView();
		((EditText) page.findViewById(R.id.iheart_accont_edit)).setText(account);
		((EditText) page.findViewById(R.id.iheart_password_edit)).setText("secret");
		page.findViewById(R.id.btn_iheart_login).performClick();
		for (int i = 0; i < 50 && top(activity) instanceof NFragTabLoginRequestPage; i++) {
			StandInSession.idle(100);
		}
	}

	/** The live genres, or a genre's stations, or the profile's favourites, by name. */
	private static List<String> names(String genre, boolean favourites) throws InterruptedException {
		final AtomicReference<List<String>> got = new AtomicReference<List<String>>();
		final List<String> out = new ArrayList<String>();
		if (favourites) {
			IHeartRadioRequestAction.getFavoriteStations("uuid", 10, 0, false, new IHeartRadioRequestAction.IHeartRadioListener<FavoriteItem>() {
				@Override
				public void onResult(List<FavoriteItem> items, boolean hasMore) {
					for (FavoriteItem f : items) out.add(f.name + "/" + f.id + "/" + f.stationType);
					got.set(out);
				}

				@Override
				public void onError(Throwable error) {
				}
			});
		} else if (genre == null) {
			IHeartRadioRequestAction.getLiveRadioGenres(false, new IHeartRadioRequestAction.IHeartRadioListener<IHeartRadioType>() {
				@Override
				public void onResult(List<IHeartRadioType> items, boolean hasMore) {
					for (IHeartRadioType t : items) out.add(t.imageUrl);
					got.set(out);
				}

				@Override
				public void onError(Throwable error) {
				}
			});
		} else {
			IHeartRadioRequestAction.getLiveRadioByGenre(genre, false, new IHeartRadioRequestAction.IHeartRadioListener2<LiveRadio, String>() {
				@Override
				public void onResult(String g, List<LiveRadio> items, boolean refreshing) {
					for (LiveRadio r : items) out.add(r.name + "/" + r.id + "/" + r.type + "/" + r.imageUrl);
					got.set(out);
				}

				@Override
				public void onError(String g, Throwable error) {
				}
			});
		}
		return await(got);
	}

	private static void favourite(boolean add, String id) throws InterruptedException {
		final AtomicReference<Object> done = new AtomicReference<Object>();
		IOkHttpRequestCallback cb = new IOkHttpRequestCallback() {
			@Override
			public void onSuccess2(Object o) {
				done.set(o);
			}
		};
		if (add) IHeartRadioRequestAction.addFavoriteStation("LR", id, cb);
		else IHeartRadioRequestAction.removeFavoriteStation("LR", id, cb);
		await(done);
	}

	@Test
	public void signInBrowseSearchFavouriteAndPlay() throws Exception {
		FragmentActivity activity = Robolectric.buildActivity(MusicContentPagersActivity.class).setup().get();
		StandInSession.select(SPEAKER);
		StandInSession.tapMenu(activity, SkinResourcesUtils.resolveString("iheartradio_iHeartRadio"));
		for (int i = 0; i < 50 && !(top(activity) instanceof NFragTabIndexPage); i++) {
			StandInSession.idle(100);
		}
		top(activity).getView().findViewById(R.id.btn_log_in).performClick();
		login(activity, "");
		assertTrue(top(activity) instanceof NFragTabLoginRequestPage);
		login(activity, "anna@example.org");
		assertTrue(top(activity) instanceof NFragPrivateMainContent);

		assertEquals("[Jazz, Rock]", names(null, false).toString());
		assertEquals("[Z100 Rock/1469/LR/https://iscale.iheart.com/catalog/live/1469/?ops=fit(360,360), "
				+ "Rock Classics/1470/LR/https://iscale.iheart.com/catalog/live/1470/?ops=fit(360,360)]", names("Rock", false).toString());

		final AtomicReference<List<SearchStationItem>> found = new AtomicReference<List<SearchStationItem>>();
		IHeartRadioRequestAction.searchStations("lounge", 0, 10, false, new IHeartRadioRequestAction.IHeartRadioListener2<SearchStationItem, String>() {
			@Override
			public void onResult(String q, List<SearchStationItem> items, boolean hasMore) {
				found.set(items);
			}

			@Override
			public void onError(String q, Throwable error) {
			}
		});
		assertEquals("Jazz Lounge", await(found).get(0).name);
		assertEquals(1, found.get().size());

		favourite(true, "2101");
		assertEquals("[Jazz Lounge/2101/LR]", names(null, true).toString());
		favourite(false, "2101");
		assertEquals("[]", names(null, true).toString());

		// the live-radio page's push of a station
		SourceItemBase source = new SourceItemBase();
		source.name = "Rock Classics";
		source.source = "iHeartRadio";
		source.searchUrl = IHeartRadioRequestAction.base() + "/api/v2/content/liveStations/1470";
		source.loaded = true;
		source.quality = "0";
		source.available = false;
		MusicPushHelper.pushPlayQueue(source, Arrays.asList(new AlbumInfo()), 0);
		String status = "";
		for (int i = 0; i < 100 && !status.contains("\"status\":\"play\""); i++) {
			StandInSession.idle(100);
			status = StandInSession.get("http://127.0.0.84:49841/httpapi.asp?command=getPlayerStatus", null);
		}
		assertTrue(status, status.contains("\"status\":\"play\""));
	}
}
