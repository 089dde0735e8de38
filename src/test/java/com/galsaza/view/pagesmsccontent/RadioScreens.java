package com.galsaza.view.pagesmsccontent;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.adapter.MenuSlideAdapter;
import com.galsaza.app.StandInSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Test support for the online radio screens: the main menu's row of a service tapped, and the
 * rows of the list on the page on top (the content page R.id.vfrag) read and tapped as a user does.
 */
public final class RadioScreens {

	private RadioScreens() {
	}

	/** Taps the main menu's row titled title, once the menu (built from the speaker's sources) lists it. */
	public static void openFromMenu(FragmentActivity activity, String title) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
			StandInSession.idle(100);
			List<String> rows = tap((ListView) find(activity.getWindow().getDecorView(), true), title);
			if ((" / " + String.join(" / ", rows) + " / ").contains(" / " + title + " / ")) {
				StandInSession.idle(100);
				return;
			}
		}
		throw new AssertionError("the main menu lists " + title);
	}

	/** Types the text into the search popup that a tap on the page's search box (id box) opens, and taps its search button (the popup is the page's own). */
	public static void search(FragmentActivity activity, int box, String text) throws InterruptedException {
		Fragment page = top(activity);
		page.getView().findViewById(box).performClick();
		View popup = null;
		for (java.lang.reflect.Field f : page.getClass().getDeclaredFields()) {
			if (!PopupWindow.class.isAssignableFrom(f.getType())) continue;
			f.setAccessible(true);
			try {
				popup = ((PopupWindow) f.get(page)).getContentView();
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		}
		((EditText) popup.findViewById(R.id.vsearch_inputer)).setText(text);
		popup.findViewById(R.id.vsearch).performClick();
	}

	public static Fragment top(FragmentActivity activity) throws InterruptedException {
		StandInSession.idle(100);
		return activity.getSupportFragmentManager().findFragmentById(R.id.vfrag);
	}

	/** The rows of the top page's list (the texts of each row, joined by " / "), once it lists any; taps the first row holding the text tap, if given. */
	public static List<String> rows(FragmentActivity activity, String tap) throws InterruptedException {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < 150 && out.isEmpty(); i++) {
			View page = top(activity) == null ? null : top(activity).getView();
			out = tap(page == null ? null : (ListView) find(page, false), tap);
		}
		return out;
	}

	/** The rows' texts of a list; taps the first row holding the text tap as a user does. */
	private static List<String> tap(ListView l, String tap) {
		List<String> out = new ArrayList<String>();
		for (int j = 0; l != null && l.getAdapter() != null && j < l.getAdapter().getCount(); j++) {
			View row = l.getAdapter().getView(j, null, l);
			List<String> texts = new ArrayList<String>();
			texts(row, texts);
			if (texts.isEmpty()) continue;
			out.add(String.join(" / ", texts));
			if (tap != null && texts.contains(tap)) {
				if (row.hasOnClickListeners()) row.performClick();
				else l.performItemClick(row, j, l.getAdapter().getItemId(j));
				tap = null;
			}
		}
		return out;
	}

	private static void texts(View v, List<String> out) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
	}

	/** The first ListView under v (menu: the main menu's list). */
	private static View find(View v, boolean menu) {
		if (v instanceof ListView && (!menu || ((ListView) v).getAdapter() instanceof MenuSlideAdapter)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), menu);
			if (found != null) return found;
		}
		return null;
	}
}
