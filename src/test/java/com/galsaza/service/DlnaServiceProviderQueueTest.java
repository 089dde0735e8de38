package com.galsaza.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galsaza.R;
import com.galsaza.app.MainScreen;
import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccenter.CurrPlayListActivity;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: the current queue, from the app's start with a speaker stand-in playing a queue: the play
 * view's queue button opens the current-queue screen, which lists the speaker's queue; a tapped
 * track plays on the speaker, and a row's delete takes that track out of the speaker's queue.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaServiceProviderQueueTest {

	private static final String HOST = "127.0.25.11", SPEAKER = HOST + ":49511", NAME = "H5 Study";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		StandInSession.start(NAME, HOST, 49511);
	}

	@Test
	public void theQueueIsListedATrackPlayedAndOneRemoved() throws Exception {
		// The first track, Field Song, starts playing.
		DlnaServiceProviderTransportTest.seedQueue(SPEAKER, "H5 Morning", "H5 Morning", "Field Song", "Grey Morning", "Low Tide");
		MusicContentPagersActivity main = StandInSession.openMain(NAME);
		// This waits for the play view to show the queue before its queue button is used.
		StandInSession.until("the play view shows the queue", () -> MainScreen.text(MainScreen.play(main, R.id.vsong_name)).equals("Field Song"));

		View queue = openQueueScreen(main);
		StandInSession.until("the queue screen lists the queue", () -> StandInSession.texts(queue).containsAll(java.util.Arrays.asList("Field Song", "Grey Morning", "Low Tide")));
		StandInSession.tapRow(queue, "Low Tide");
		StandInSession.playing(SPEAKER, "Low Tide");

		View again = openQueueScreen(main);
		StandInSession.until("the queue screen lists the queue", () -> StandInSession.texts(again).contains("Grey Morning"));
		View grey = StandInSession.row(again.findViewById(R.id.vlist), "Grey Morning");
		assertNotNull("the queue list has a row showing Grey Morning", grey);
		grey.findViewById(R.id.vimg_del).performClick();
		// The queue held three tracks, so a count of two means exactly one was removed.
		StandInSession.until("the speaker's queue holds two tracks", () -> DlnaServiceProviderTransportTest.status(SPEAKER).contains("\"plicount\":\"2\""));
		// This reads the speaker's own queue, not the app's view of it.
		String held = DlnaServiceProviderTransportTest.soap(SPEAKER, "BrowseQueue", "<QueueName>H5 Morning</QueueName>");
		assertFalse("Grey Morning is out of the speaker's queue: " + held, held.contains("Grey Morning"));
		StandInSession.until("the queue screen no longer lists it", () -> !StandInSession.texts(again).contains("Grey Morning"));
		// Removing a track that is not playing leaves the current track playing.
		StandInSession.playing(SPEAKER, "Low Tide");
	}

	/** Taps the play view's queue button; returns the screen it starts, opened from its intent. */
	static View openQueueScreen(MusicContentPagersActivity main) throws Exception {
		MainScreen.play(main, R.id.vsong_list).performClick();
		// Robolectric only records the start, so the screen is built from the recorded intent.
		// That intent must name CurrPlayListActivity.
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(CurrPlayListActivity.class.getName(), started.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(CurrPlayListActivity.class, started).setup().get();
		StandInSession.idle(1000);
		return screen.getWindow().getDecorView();
	}
}
