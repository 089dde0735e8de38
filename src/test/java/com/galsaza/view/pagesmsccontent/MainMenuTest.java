package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccontent.favorites.FragTabFavorite;
import com.zalsabex.SkinResourcesUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: the main menu. From the start, a tap on the menu's "Favorites" row (a row of
 * MenuSlideAdapter) opens the favorites screen in the content page.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	private static final String SPEAKER = "Menu Den";

	@BeforeClass
	public static void standIns() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		StandInSession.start(SPEAKER, "127.0.27.62", 49332);
	}

	@Test
	public void tapOnAMenuRowOpensItsScreen() throws Exception {
		MusicContentPagersActivity main = StandInSession.openMain(SPEAKER);
		// The row is found by the resolved skin string, not the key.
		StandInSession.tapMenu(main, SkinResourcesUtils.resolveString("favorite_Favorites"));
		Fragment shown = StandInSession.shown(main);
		// isAdded(): the fragment must be attached, not only returned as shown.
		assertTrue("the favorites screen is open, not " + shown, shown instanceof FragTabFavorite && shown.isAdded());
	}
}
