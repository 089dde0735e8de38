package org.teleal.cling.support.playqueue.callback.spotify;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Spotify: the speaker's answer to BrowseSpotifyList (its Spotify presets, in the form the
 * speaker writes) is read by BrowseSpotifyController and the SpotifyHandler queue parser into the
 * items the Spotify alarm screen lists.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BrowseSpotifyControllerTest {

	@Test
	public void speakersSpotifyListBecomesItems() {
		String answer = "<SpotifyList>\n"
				+ "<List0><Name>Morning Mix</Name><PresetName>spotify:user:1</PresetName>"
				+ "<PresetKey>3</PresetKey><Press_type>1</Press_type><Volume>40</Volume></List0>\n"
				+ "<List1><Name>Jazz &amp; Blues</Name><PresetName>spotify:user:2</PresetName><PresetKey>4</PresetKey></List1>\n"
				+ "</SpotifyList>";
		BrowseSpotifyItem browse = BrowseSpotifyController.parse(answer);
		assertEquals(2, browse.items.size());
		PresetItemSpotify first = (PresetItemSpotify) browse.items.get(0);
		assertEquals("SPOTIFY", first.source);
		assertEquals("Morning Mix", first.name);
		assertEquals("spotify:user:1", first.presetId);
		assertEquals("3", first.presetType);
		assertEquals("1", first.presetIndex);
		assertEquals("40", first.presetStatus);
		PresetItemSpotify second = (PresetItemSpotify) browse.items.get(1);
		assertEquals("Jazz & Blues", second.name);
		assertEquals("4", second.presetType);
		assertEquals("1", second.presetIndex);
	}

	/** The speaker's empty list (what it answers before any Spotify preset) gives no items. */
	@Test
	public void emptyListGivesNoItems() {
		assertEquals(0, BrowseSpotifyController.parse("<SpotifyList></SpotifyList>").items.size());
	}
}
