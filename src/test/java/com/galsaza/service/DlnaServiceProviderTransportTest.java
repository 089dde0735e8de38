package com.galsaza.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.SeekBar;

import com.galsaza.R;
import com.galsaza.app.MainScreen;
import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs: now playing, transport control (play, pause, next, previous), volume and play mode, from
 * the app's start with a speaker stand-in that plays a queue another controller put on it; each
 * control of the play view is checked on the speaker.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaServiceProviderTransportTest {

	private static final String HOST = "127.0.25.10", SPEAKER = HOST + ":49510", NAME = "H5 Lounge";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		StandInSession.start(NAME, HOST, 49510);
	}

	@Test
	public void thePlayViewShowsWhatTheSpeakerPlays() throws Exception {
		seedQueue(SPEAKER, "H5 Evening", "H5 Evening", "Harbour Lights", "Copper Sky", "Night Train");
		MusicContentPagersActivity main = StandInSession.openMain(NAME);
		// The artist and album come from the metadata that seedQueue puts on every track.
		StandInSession.until("the play view shows the speaker's track", () -> MainScreen.text(MainScreen.play(main, R.id.vsong_name)).equals("Harbour Lights")
				&& MainScreen.text(MainScreen.play(main, R.id.vsinger_name)).equals("Mara Quill") && MainScreen.text(MainScreen.play(main, R.id.vsong_album)).equals("Tidewater"));
		StandInSession.playing(SPEAKER, "Harbour Lights");
	}

	@Test
	public void playPauseNextAndPreviousReachTheSpeaker() throws Exception {
		seedQueue(SPEAKER, "H5 Evening", "H5 Evening", "Harbour Lights", "Copper Sky", "Night Train");
		MusicContentPagersActivity main = StandInSession.openMain(NAME);
		// The speaker is already playing the seeded queue, so the first tap pauses it and the
		// second resumes it.
		MainScreen.play(main, R.id.vsong_play).performClick();
		StandInSession.until("the speaker pauses", () -> status(SPEAKER).contains("\"status\":\"pause\""));
		MainScreen.play(main, R.id.vsong_play).performClick();
		StandInSession.playing(SPEAKER, "Harbour Lights");
		MainScreen.play(main, R.id.vsong_next).performClick();
		StandInSession.playing(SPEAKER, "Copper Sky");
		StandInSession.idle(2000);
		MainScreen.play(main, R.id.vsong_prev).performClick();
		StandInSession.playing(SPEAKER, "Harbour Lights");
	}

	@Test
	public void theVolumeBarSetsTheSpeakersVolume() throws Exception {
		seedQueue(SPEAKER, "H5 Evening", "H5 Evening", "Harbour Lights");
		MusicContentPagersActivity main = StandInSession.openMain(NAME);
		// The status reports the volume as a string, for example "vol":"37".
		MainScreen.drag((SeekBar) MainScreen.play(main, R.id.vseek_vol), 37);
		StandInSession.until("the speaker's volume is 37", () -> status(SPEAKER).contains("\"vol\":\"37\""));
	}

	/** The mode button cycles the speaker's loop mode list (0), shuffle (2), single (1), list again. */
	@Test
	public void theModeButtonCyclesTheSpeakersLoopMode() throws Exception {
		seedQueue(SPEAKER, "H5 Evening", "H5 Evening", "Harbour Lights", "Copper Sky");
		// Starting from loop mode 0 makes the three taps give 2, 1 and 0 in that order.
		StandInSession.api(SPEAKER, "setPlayerCmd:loopmode:0");
		MusicContentPagersActivity main = StandInSession.openMain(NAME);
		for (String loop : new String[] {"2", "1", "0"}) {
			StandInSession.idle(1500);
			MainScreen.play(main, R.id.vsong_mode).performClick();
			StandInSession.until("the speaker's loop mode is " + loop, () -> status(SPEAKER).contains("\"loop\":\"" + loop + "\""));
		}
	}

	/**
	 * The play view reads the service's name (TuneIn, a list the service does not let skip) and
	 * turns Next and Previous off for it; another service's list keeps them.
	 */
	@Test
	public void aTuneInListCannotBeSkippedAnotherCan() throws Exception {
		// The service name TuneIn is what turns Next and Previous off, not the queue's name.
		seedQueue(SPEAKER, "H5 Radio", "TuneIn", "Morning Show", "Evening Show");
		MusicContentPagersActivity main = StandInSession.openMain(NAME);
		StandInSession.until("the play view shows the TuneIn item", () -> MainScreen.text(MainScreen.play(main, R.id.vsong_name)).equals("Morning Show"));
		StandInSession.idle(1000);
		assertFalse("Next is off for TuneIn", MainScreen.play(main, R.id.vsong_next).isEnabled());
		assertFalse("Previous is off for TuneIn", MainScreen.play(main, R.id.vsong_prev).isEnabled());

		// The queue is replaced while the main screen stays open, so the play view must follow the
		// speaker and enable Next again.
		seedQueue(SPEAKER, "H5 Evening", "H5 Evening", "Harbour Lights", "Copper Sky");
		StandInSession.until("the play view shows the other list", () -> MainScreen.text(MainScreen.play(main, R.id.vsong_name)).equals("Harbour Lights")
				&& MainScreen.play(main, R.id.vsong_next).isEnabled());
		MainScreen.play(main, R.id.vsong_next).performClick();
		StandInSession.playing(SPEAKER, "Copper Sky");
	}

	// ---------------------------------------------------------------- helpers

	/**
	 * What another controller does to the speaker (host:port): puts a queue of tracks (artist Mara
	 * Quill, album Tidewater) from a service on it and plays its first track.
	 */
	static void seedQueue(String speaker, String queue, String service, String... titles) throws Exception {
		StringBuilder tracks = new StringBuilder();
		for (int i = 0; i < titles.length; i++) {
			// Each track's DIDL is escaped once into Metadata, and the whole PlayList is escaped
			// again into QueueContext, so the DIDL travels escaped twice.
			String didl = "<DIDL-Lite xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\">"
					+ "<item id=\"0\" parentID=\"-1\" restricted=\"1\"><dc:title>" + titles[i] + "</dc:title><upnp:artist>Mara Quill</upnp:artist><upnp:album>Tidewater</upnp:album>"
					+ "<res duration=\"0:04:05.000\"></res><upnp:class>object.item.audioItem.musicTrack</upnp:class></item></DIDL-Lite>";
			// Tracks are numbered from 1 (Track1 to TrackN), and their URLs point at the speaker
			// itself.
			tracks.append("<Track").append(i + 1).append("><URL>http://").append(speaker).append("/h5_").append(i + 1).append(".mp3</URL><Metadata>")
					.append(escape(didl)).append("</Metadata></Track").append(i + 1).append(">");
		}
		String context = "<?xml version=\"1.0\"?><PlayList><ListName>" + queue + "</ListName><ListInfo><SourceName>" + service
				+ "</SourceName><SearchUrl></SearchUrl><TrackNumber>" + titles.length + "</TrackNumber></ListInfo><Tracks>" + tracks + "</Tracks></PlayList>";
		// An HTTP error answer makes getInputStream throw, so a refused action fails the test
		// here.
		assertTrue(soap(speaker, "CreateQueue", "<QueueContext>" + escape(context) + "</QueueContext>").contains("CreateQueueResponse"));
		// Index is 1-based, so 1 plays the first title.
		assertTrue(soap(speaker, "PlayQueueWithIndex", "<QueueName>" + queue + "</QueueName><Index>1</Index>").contains("PlayQueueWithIndexResponse"));
	}

	/** An action on the speaker's PlayQueue service; its answer. */
	static String soap(String speaker, String action, String arguments) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + speaker + "/upnp/control/PlayQueue").openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "text/xml; charset=\"utf-8\"");
		// The SOAPACTION value is quoted and names the PlayQueue service type followed by #action.
		c.setRequestProperty("SOAPACTION", "\"urn:schemas-wiimu-com:service:PlayQueue:1#" + action + "\"");
		c.getOutputStream().write(("<?xml version=\"1.0\"?><s:Envelope xmlns:s=\"http://schemas.xmlsoap.org/soap/envelope/\"><s:Body><u:" + action
				+ " xmlns:u=\"urn:schemas-wiimu-com:service:PlayQueue:1\">" + arguments + "</u:" + action + "></s:Body></s:Envelope>").getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * & is replaced first. Otherwise the & of the entities added afterwards would be escaped
	 * again.
	 */
	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * The status values are strings and are matched by substring, for example "status":"pause".
	 */
	static String status(String speaker) {
		return StandInSession.api(speaker, "getPlayerStatus");
	}
}
