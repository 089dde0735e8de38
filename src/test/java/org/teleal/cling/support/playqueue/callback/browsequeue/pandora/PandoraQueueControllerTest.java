package org.teleal.cling.support.playqueue.callback.browsequeue.pandora;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemPandora;

/**
 * Pandora: the speaker's answer to BrowseQueue("Pandora") (as DlnaServiceProvider.browsePandoraQueue
 * reads it) becomes, through PandoraQueueController and its PandoraHandler, the Pandora queue the
 * app resumes: its name, station, account and position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PandoraQueueControllerTest {

	@Test
	public void speakersPandoraQueueIsRead() {
		SourceItemPandora item = PandoraQueueController.parse("<?xml version=\"1.0\"?><PlayList><ListName>Pandora</ListName>"
				+ "<ListInfo><Source>Pandora</Source><SearchUrl> http://127.0.0.77/pandora/station/42 </SearchUrl>"
				+ "<PicUrl>http://127.0.0.77/42.jpg</PicUrl><Quality>1</Quality><StationID>42</StationID>"
				+ "<Login_username>ann@example.org</Login_username><Login_password>pw</Login_password><MarkSearch>1</MarkSearch>"
				+ "<TrackNumber>4</TrackNumber><LastPlayIndex>2</LastPlayIndex></ListInfo>"
				+ "<Tracks><Track1><URL>http://127.0.0.77/t1.mp3</URL></Track1></Tracks></PlayList>");
		assertEquals("Pandora", item.name);
		assertEquals("Pandora", item.source);
		assertEquals("http://127.0.0.77/pandora/station/42", item.searchUrl);
		assertEquals("42", item.stationId);
		assertEquals("ann@example.org", item.loginUsername);
		assertEquals("pw", item.loginPassword);
		assertEquals("4", item.trackNumber);
		assertEquals("2", item.lastPlayIndex);
		assertEquals("http://127.0.0.77/42.jpg", item.picUrl);
		assertEquals(true, item.isMarkSearch());
	}
}
