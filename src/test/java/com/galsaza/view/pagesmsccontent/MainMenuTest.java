package com.galsaza.view.pagesmsccontent;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.adapter.MenuSlideAdapter;
import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccontent.favorites.FragTabFavorite;
import com.zalsabex.SkinResourcesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: the main menu. On the running main screen, a tap on the menu's "Favorites" row (a row of
 * MenuSlideAdapter) opens the favorites screen in the content page.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	@Test
	public void tapOnAMenuRowOpensItsScreen() throws Exception {
		MusicContentPagersActivity main = Robolectric.buildActivity(MusicContentPagersActivity.class, new Intent()).setup().get();
		String favorites = SkinResourcesUtils.resolveString("favorite_Favorites");
		View row = null;
		long end = System.currentTimeMillis() + 20000;
		while (row == null && System.currentTimeMillis() < end) {
			StandInSession.idle(100);
			row = menuRow(main.getWindow().getDecorView(), favorites);
		}
		assertNotNull("the main menu shows " + favorites, row);

		row.performClick();
		StandInSession.idle(100);
		Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.vfrag);
		assertTrue("the favorites screen is open, not " + shown, shown instanceof FragTabFavorite && shown.isAdded());
	}

	/** The laid-out row of the menu list whose title is the given text. */
	private static View menuRow(View view, String title) {
		if (view instanceof ListView && ((ListView) view).getAdapter() instanceof MenuSlideAdapter) {
			ListView list = (ListView) view;
			for (int i = 0; i < list.getChildCount(); i++) {
				TextView t = (TextView) list.getChildAt(i).findViewById(R.id.vtitle);
				if (t != null && title.equals(t.getText().toString())) {
					return list.getChildAt(i);
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = menuRow(((ViewGroup) view).getChildAt(i), title);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
