package com.galsaza.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.provider.MediaStore;

import com.galsaza.app.StandInSession;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.utils.MusicUpdateHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lanvalia.mediaserver.MediaStoreProvider;
import org.lanvalia.mediaserver.MusicPageController;
import org.lanvalia.mediaserver.MusicSplitPageItem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueType;

/**
 * Job: my music (favorites, recent, playlists) in the app's own database (DBHelper, opened by
 * WAApplication): phone songs marked favorite (AlbumInfoAction) and played (LastPlayedAction
 * through MusicUpdateHelper, as DeviceInfoExt records a played phone song) come back as the
 * my-music list (LocalFavoritePlayedHistoryAction) from the media store; a playlist
 * (MusicFolderAction) lists its songs, and reserved folders stay out of the playlist names.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMusicTest {

	@BeforeClass
	public static void startSpeaker() throws Exception {
		StandInSession.start("T3 Study", "127.0.0.32", 49511);
	}

	private static List<String> titles(Collection<AlbumInfo> songs) {
		List<String> t = new ArrayList<String>();
		for (AlbumInfo s : songs) {
			t.add(s.title);
		}
		return t;
	}

	private static void song(String title, String artist) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Media.TITLE, title);
		v.put(MediaStore.Audio.Media.ARTIST, artist);
		v.put(MediaStore.Audio.Media.DATA, "/sdcard/Music/" + title + ".mp3");
		WAApplication.instance.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
	}

	@Test
	public void favoritesRecentAndPlaylistsKeepThePhoneSongs() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		song("Alpha", "Ann");
		song("Beta", "Bob");
		song("Gamma", "Cid");
		List<AlbumInfo> songs = new ArrayList<AlbumInfo>(MusicPageController.getMusicPage(new MusicSplitPageItem(true, 50, 1, 2)));
		assertEquals("[Alpha, Beta, Gamma]", titles(songs).toString());
		for (AlbumInfo s : songs) {
			// the source the speaker reports for a phone song pushed from this phone
			s.sourceType = IPlayQueueType.remoteLocalName;
		}
		AlbumInfo alpha = songs.get(0), beta = songs.get(1), gamma = songs.get(2);

		AlbumInfoAction favorites = new AlbumInfoAction();
		favorites.addFavorite(alpha);
		MusicUpdateHelper.saveLastPlayed(gamma);
		assertTrue(favorites.isFavorite(alpha));
		assertEquals("[Alpha, Gamma]", titles(LocalFavoritePlayedHistoryAction.getFavoritePlayedAlbums()).toString());
		assertEquals("[Gamma]", titles(new LastPlayedAction().getRecentPlayed()).toString());

		MusicFolderAction playlists = new MusicFolderAction();
		playlists.insertFolder("Road Trip");
		favorites.addAlbumToFolder(beta, "Road Trip");
		assertTrue(playlists.hasFolder("Road Trip"));
		assertEquals("[Road Trip]", playlists.getFolderNames().toString());
		List<AlbumInfo> inList = favorites.getAlbumsInFolder("Road Trip");
		assertEquals("[Beta]", titles(inList).toString());
		assertTrue(inList.get(0).playUri, inList.get(0).playUri.endsWith("/audio-item-" + beta.songId));

		// the list merges the phone songs of every saved folder with the recent ones
		favorites.removeFavorite(alpha);
		assertEquals("[Beta, Gamma]", titles(LocalFavoritePlayedHistoryAction.getFavoritePlayedAlbums()).toString());
	}
}
