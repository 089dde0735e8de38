package org.teleal.cling.support.playqueue.callback.browsequeue.doubanradio;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemDouban;

/**
 * Douban FM: the speaker's answer to BrowseQueue("Douban") (as DlnaServiceProvider.browseDoubanQueue
 * reads it) becomes, through DoubanQueueController and its DoubanHandler, the Douban queue the app
 * resumes: channel, account, paging and position.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DoubanQueueControllerTest {

	@Test
	public void speakersDoubanQueueIsRead() {
		SourceItemDouban item = DoubanQueueController.parse("<?xml version=\"1.0\"?><PlayList><ListName>Douban</ListName>"
				+ "<ListInfo><Name>豆瓣 华语</Name><Source>Douban</Source><SearchUrl>http://127.0.0.78/j/app/radio/people?channel=1</SearchUrl>"
				+ "<StationID>1</StationID><Login_username>li@example.org</Login_username><UserID>9001</UserID>"
				+ "<CurrentPage>2</CurrentPage><TotalPages>5</TotalPages><MarkSearch>0</MarkSearch>"
				+ "<TrackNumber>10</TrackNumber><LastPlayIndex>3</LastPlayIndex></ListInfo>"
				+ "<Tracks><Track1><URL>http://127.0.0.78/t1.mp3</URL></Track1></Tracks></PlayList>");
		assertEquals("豆瓣 华语", item.name);
		assertEquals("Douban", item.source);
		assertEquals("http://127.0.0.78/j/app/radio/people?channel=1", item.searchUrl);
		assertEquals("1", item.stationId);
		assertEquals("li@example.org", item.loginUsername);
		assertEquals("9001", item.userId);
		assertEquals("2", item.currentPage);
		assertEquals("5", item.totalPages);
		assertEquals("10", item.trackNumber);
		assertEquals("3", item.lastPlayIndex);
		assertEquals(false, item.isMarkSearch());
	}
}
