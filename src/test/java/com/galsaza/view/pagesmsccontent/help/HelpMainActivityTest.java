package com.galsaza.view.pagesmsccontent.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galsaza.R;
import com.zalsabex.SkinResourcesUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Job: help pages. The help screen (HelpMainActivity with its FragHelpMain) shows its title and
 * its one row, and tapping the row opens the maker's contact page.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpMainActivityTest {

	@BeforeClass
	public static void noSpeaker() {
		System.setProperty("upnp.search.multicast", "false");
		System.setProperty("start.speaker", "127.0.26.12:49622");
	}

	@Test
	public void helpScreenShowsItsRowWhichOpensTheContactPage() {
		HelpMainActivity activity = Robolectric.buildActivity(HelpMainActivity.class).setup().get();
		// Runs the work posted to the main looper, so the fragment's views exist before they are
		// looked up.
		shadowOf(Looper.getMainLooper()).idle();
		TextView title = (TextView) activity.findViewById(R.id.vtitle);
		assertNotNull("the help page is shown", title);
		assertEquals(SkinResourcesUtils.resolveString("setting_Help"), title.getText().toString());

		ListView list = (ListView) activity.findViewById(R.id.vlist);
		assertEquals(1, list.getAdapter().getCount());
		// Builds the row from the adapter with no recycled view, so the check does not depend on
		// what is on screen.
		android.view.View row = list.getAdapter().getView(0, null, list);
		// The row's title is the Fabriq_Website format filled in with title_dev_add.
		assertEquals(String.format(SkinResourcesUtils.resolveString("Fabriq_Website"), SkinResourcesUtils.resolveString("title_dev_add")),
				((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		row.performClick();
		// Gives the intent the tap started, without launching any activity.
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertNotNull("tapping the row opens a page", opened);
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://www.vendor.example/contact-us", opened.getDataString());
	}

	@Test
	public void theHelpScreenIsShownOnceAfterARotation() {
		ActivityController<HelpMainActivity> controller = Robolectric.buildActivity(HelpMainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Destroys and creates the activity as a rotation does. A fragment added again on every
		// create would leave two children in the frame.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup frame = (ViewGroup) controller.get().findViewById(R.id.v_help_frame);
		assertEquals("one help page in the frame", 1, frame.getChildCount());
	}
}
