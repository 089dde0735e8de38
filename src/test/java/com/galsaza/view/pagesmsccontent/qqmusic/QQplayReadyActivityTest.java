package com.galsaza.view.pagesmsccontent.qqmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.CheckBox;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.FragMenuContentLT;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * QQ Music: the app's QQ Music page hands playback over to the QQ Music app (which pushes to the
 * speaker itself): its "Go to QQ Music" button opens that app and closes the page.
 */
@RunWith(RobolectricTestRunner.class)
public class QQplayReadyActivityTest {

	@BeforeClass
	public static void ownSpeakerAddress() {
		System.setProperty("start.speaker", "127.0.0.64:49680");
	}

	@Test
	public void goToQQMusicOpensTheQQMusicApp() {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName qq = new ComponentName("com.tencent.qqmusic", "com.tencent.qqmusic.activity.AppStarterActivity");
		pm.addActivityIfNotPresent(qq);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(qq, launcher);

		QQplayReadyActivity page = Robolectric.buildActivity(QQplayReadyActivity.class).setup().get();
		page.findViewById(R.id.qqplay_ready_next).performClick();
		Intent started = shadowOf(page).getNextStartedActivity();
		assertEquals("com.tencent.qqmusic", started.getComponent().getPackageName());
		assertTrue(page.isFinishing());
	}

	/** Without QQ Music on the phone the button opens nothing and the page closes; "do not show again" turns the page off. */
	@Test
	public void withoutQQMusicNothingOpensAndTheHintCanBeTurnedOff() {
		QQplayReadyActivity page = Robolectric.buildActivity(QQplayReadyActivity.class).setup().get();
		((CheckBox) page.findViewById(R.id.qqplay_ready_again)).setChecked(true);
		assertFalse(FragMenuContentLT.enabled);
		((CheckBox) page.findViewById(R.id.qqplay_ready_again)).setChecked(false);
		assertTrue(FragMenuContentLT.enabled);
		page.findViewById(R.id.qqplay_ready_next).performClick();
		assertNull(shadowOf(page).getNextStartedActivity());
		assertTrue(page.isFinishing());
	}
}
