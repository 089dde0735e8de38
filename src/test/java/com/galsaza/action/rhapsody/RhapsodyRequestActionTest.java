package com.galsaza.action.rhapsody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galsaza.model.rhapsody.NapsterSourceItem;
import com.galsaza.model.rhapsody.Tracks;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.teleal.cling.support.playqueue.callback.PlayQueueXmlCreator;

/**
 * Rhapsody (Napster): a track list as the Napster API writes it is read by RhapsodyRequestAction
 * and RhapsodyParser; a track's station reaches the speaker as the PlayQueue XML that
 * MusicPushHelper builds for "Rhapsody" (the speaker fetches the station's tracks itself).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RhapsodyRequestActionTest {

	/** Runs parseTrackList and returns the list it delivers, or the error. */
	private static Object parse(String answer) {
		final AtomicReference<Object> result = new AtomicReference<Object>();
		RhapsodyRequestAction.parseTrackList(answer, new RhapsodyRequestListener.RhapsodyListRequestListener<Tracks>() {
			@Override
			public void onSuccess(List<Tracks> list) {
				result.set(list);
			}

			@Override
			public void onError(Throwable e) {
				result.set(e);
			}
		});
		return result.get();
	}

	@Test
	public void tracksBecomeAStationQueueForTheSpeaker() {
		Object got = parse("[{\"id\":\"Tra.1\",\"name\":\"Hey Jude\",\"duration\":431,"
				+ "\"artist\":{\"id\":\"Art.9\",\"name\":\"The Beatles\"},\"album\":{\"id\":\"Alb.3\",\"name\":\"1\"}},"
				+ "{\"id\":\"Tra.2\",\"name\":\"Let It Be\"}]");
		assertTrue("a list: " + got, got instanceof List);
		@SuppressWarnings("unchecked")
		List<Tracks> tracks = (List<Tracks>) got;
		assertEquals(2, tracks.size());
		Tracks first = tracks.get(0);
		assertEquals("Tra.1", first.trackId);
		assertEquals("Hey Jude", first.title);
		assertEquals("The Beatles", first.artist.name);
		assertEquals("1", first.album.title);
		assertNull(tracks.get(1).artist);

		NapsterSourceItem station = new NapsterSourceItem();
		station.name = first.title + " Station";
		station.source = "Rhapsody";
		station.sourceKey = "napster-token";
		station.searchUrl = String.format(RhapsodyConstants.getStationTracksUrl(), first.trackId);
		String xml = PlayQueueXmlCreator.a(station);
		assertTrue(xml, xml.contains("<ListName>Hey Jude Station</ListName>"));
		assertTrue(xml, xml.contains("<SourceName>Rhapsody</SourceName>"));
		assertTrue(xml, xml.contains("<SearchUrl>https://api.rhapsody.com/v1/stations/Tra.1/tracks</SearchUrl>"));
		assertTrue(xml, xml.contains("<Login_username>napster-token</Login_username>"));
		assertTrue(xml, xml.contains("<TrackNumber>0</TrackNumber>"));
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
