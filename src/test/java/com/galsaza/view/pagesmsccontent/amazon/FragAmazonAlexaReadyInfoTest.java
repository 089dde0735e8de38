package com.galsaza.view.pagesmsccontent.amazon;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.galsaza.R;
import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.zalsabex.SkinResourcesUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job: Amazon Alexa on a speaker, from the start. The main menu's Alexa row opens the Alexa page;
 * "Sign in with Amazon" opens the Login with Amazon stand-in's page in the WebView; signing in
 * there sends the WebView on with a code, which the app trades for a token and hands to the
 * speaker. The row then offers sign-out, which takes the speaker's sign-in back.
 */
@RunWith(RobolectricTestRunner.class)
public class FragAmazonAlexaReadyInfoTest {

	/**
	 * The speaker's address as host:port; it must match the host and port passed to start below,
	 * since the profile checks ask the speaker there.
	 */
	private static final String SPEAKER = "Alexa Den";
	private static final String AT = "127.0.27.2:49272";

	@BeforeClass
	public static void standIns() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		// The services and the speaker use loopback addresses of this class's own, apart from
		// those of the other test classes.
		StandInSession.startServices("127.0.27.1");
		StandInSession.start(SPEAKER, "127.0.27.2", 49272);
	}

	@Test
	public void signInHandsTheTokenToTheSpeakerAndSignOutTakesItBack() throws Exception {
		MusicContentPagersActivity main = StandInSession.openMain(SPEAKER);
		StandInSession.tapMenu(main, SkinResourcesUtils.resolveString("Amazon Alexa"));
		StandInSession.until("the Alexa page", () -> StandInSession.shown(main) instanceof FragAmazonAlexaReadyInfo);
		// On this page vbtn_prev is the Sign in with Amazon button; the next wait proves it opened
		// the sign-in page.
		StandInSession.shown(main).getView().findViewById(R.id.vbtn_prev).performClick();
		StandInSession.until("the sign-in page", () -> StandInSession.shown(main) instanceof FragAmazonAlexaLogin);
		WebView web = StandInSession.shown(main).getView().findViewById(R.id.id_webView);
		// Frames come only as the clock goes on: the endless loading animation must not keep the looper busy.
		ShadowChoreographer.setPaused(true);
		// signIn posts the name and password to the page the WebView last loaded, and returns the
		// URL, with its code, that the sign-in sends the browser on to.
		String redirect = StandInSession.signIn(shadowOf(web).getLastLoadedUrl(), "owner@example.com", "secret");
		// A WebView would hand that URL to its client on navigating; here the test does, so the
		// app gets the code.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
		StandInSession.until("the signed-in page", () -> StandInSession.shown(main) instanceof FragAmazonAlexaLoginSuccess);
		// Both must hold: signed in, and with a token of the Amazon-a- kind, so a token from
		// another service does not pass.
		StandInSession.until("the speaker holds an Amazon token", () -> StandInSession.api(AT, "getAlexaProfile").contains("\"msg\":\"login\"") && StandInSession.api(AT, "getAlexaProfile").contains("Amazon-a-"));

		StandInSession.tapMenu(main, SkinResourcesUtils.resolveString("Amazon Alexa"));
		StandInSession.until("the sign-out page", () -> StandInSession.shown(main) instanceof FragAmazonLogout);
		StandInSession.shown(main).getView().findViewById(R.id.vbtn_next).performClick();
		// Gives the sign-out dialog time to show before it is taken as the latest dialog.
		StandInSession.idle(300);
		ShadowDialog.getLatestDialog().findViewById(R.id.voption).performClick();
		StandInSession.until("the speaker is signed out", () -> StandInSession.api(AT, "getAlexaProfile").contains("\"msg\":\"not login\""));
	}
}
