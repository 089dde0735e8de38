package com.galsaza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsaza.app.StandInSession;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.rhapsody.NapsterSourceItem;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: playing a Napster list on the speaker. MusicPushHelper.pushPlayQueue sends the speaker only
 * the list's source and SearchUrl (the speaker fetches the tracks); the speaker stand-in plays the
 * list, and the app's play state comes to name it.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPushHelperTest {

	@BeforeClass
	public static void startSpeaker() throws Exception {
		StandInSession.start("Push Den", "127.0.0.157", 49857);
	}

	@Test
	public void listOfOnlySourceAndSearchUrlPlaysUnderItsName() throws Exception {
		DeviceItem d = StandInSession.select("Push Den");
		NapsterSourceItem list = new NapsterSourceItem();
		list.name = "Top Album";
		list.source = "Rhapsody";
		list.searchUrl = System.getProperty("services.base") + "/napster/v1/albums/Alb.1/tracks";
		list.sourceKey = "ann";
		AlbumInfo track = new AlbumInfo();
		track.title = "First song";
		track.artist = "Ann";
		MusicPushHelper.pushPlayQueue(list, Arrays.asList(track), 0);

		long end = System.currentTimeMillis() + 15000;
		while (!("Top Album".equals(d.deviceInfoExt.getAlbumInfo().title) && d.deviceInfoExt.getPlayStatus().equalsIgnoreCase("PLAYING"))
				&& System.currentTimeMillis() < end) {
			StandInSession.idle(100);
		}
		assertEquals("Top Album", d.deviceInfoExt.getAlbumInfo().title);
		assertEquals("Rhapsody", d.deviceInfoExt.getSourceName());
		assertTrue(d.deviceInfoExt.getPlayStatus(), d.deviceInfoExt.getPlayStatus().equalsIgnoreCase("PLAYING"));
	}
}
