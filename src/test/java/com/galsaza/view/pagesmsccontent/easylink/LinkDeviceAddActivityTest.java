package com.galsaza.view.pagesmsccontent.easylink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkInputPwd;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Setting a new speaker up on Wi-Fi: the set-up screen, opened plainly in the booted app (the
 * phone on the Wi-Fi network "Home"), shows its first step, the router password, naming the
 * phone's network.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkDeviceAddActivityTest {

	/** The booted app's speaker, on this class's own address (TestWAApplication then starts none). */
	@BeforeClass
	public static void startSpeaker() throws Exception {
		speaker.SpeakerStandIn.main(new String[] {"--name", "Living Room", "--host", "127.0.0.53", "--port", "49620"});
		System.setProperty("start.speaker", "127.0.0.53:49620");
	}

	@Test
	public void opensOnTheRouterPasswordStepNamingThePhonesNetwork() {
		LinkDeviceAddActivity activity = Robolectric.buildActivity(LinkDeviceAddActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		Fragment step = activity.getSupportFragmentManager().findFragmentById(R.id.vlink_add_frame);
		assertTrue("first step: " + step, step instanceof FragEasyLinkInputPwd);
		TextView router = (TextView) step.getView().findViewById(R.id.txt_hint_curr_router);
		assertEquals(View.VISIBLE, router.getVisibility());
		assertTrue(router.getText().toString(), router.getText().toString().endsWith("  Home"));
		activity.finish();
	}
}
