package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import static org.junit.Assert.assertTrue;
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

/**
 * Jobs: DuerOS on a speaker, from the start. The main menu's DuerOS row opens the DuerOS page; its
 * sign-in button opens Baidu's sign-in page (the OAuth stand-in) in the WebView; signing in there
 * sends the WebView on with a code, which the app trades for a token and hands to the speaker.
 * The DuerOS skills store row, offered once the speaker is signed in, then opens the skills store
 * page of the DuerOS cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FragDuerosReadyInfoTest {

	private static final String SPEAKER = "DuerOS Den";
	/**
	 * Must match the host and port passed to start below; the profile checks ask the speaker
	 * there.
	 */
	private static final String AT = "127.0.27.12:49282";

	@BeforeClass
	public static void standIns() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		StandInSession.startServices("127.0.27.11");
		StandInSession.start(SPEAKER, "127.0.27.12", 49282);
	}

	@Test
	public void signInHandsTheTokenToTheSpeakerThenTheSkillsStoreOpens() throws Exception {
		MusicContentPagersActivity main = StandInSession.openMain(SPEAKER);
		StandInSession.tapMenu(main, SkinResourcesUtils.resolveString("dueros_voice"));
		StandInSession.until("the DuerOS page", () -> StandInSession.shown(main) instanceof FragDuerosReadyInfo);
		// On this page vbtn1 is the sign-in button; the next wait proves it opened the sign-in
		// page.
		StandInSession.shown(main).getView().findViewById(R.id.vbtn1).performClick();
		StandInSession.until("the sign-in page", () -> StandInSession.shown(main) instanceof FragDuerosLogin);
		WebView web = StandInSession.shown(main).getView().findViewById(R.id.id_webView);
		// As on the Alexa sign-in, frames come only as the clock goes on, so the loading animation
		// does not keep the looper busy.
		ShadowChoreographer.setPaused(true);
		String redirect = StandInSession.signIn(shadowOf(web).getLastLoadedUrl(), "li.lei", "baidu-pw");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect);
		// Then the finished-page callback for the same URL, as a WebView reports it after loading.
		shadowOf(web).getWebViewClient().onPageFinished(web, redirect);
		StandInSession.until("the signed-in page", () -> StandInSession.shown(main) instanceof FragDuerosLoginSuccess);
		// The Baidu token is read through the same getAlexaProfile call; the Baidu-a- kind tells
		// it apart from an Amazon token.
		StandInSession.until("the speaker holds a Baidu token", () -> StandInSession.api(AT, "getAlexaProfile").contains("\"msg\":\"login\"") && StandInSession.api(AT, "getAlexaProfile").contains("Baidu-a-"));

		// The skills store row, offered once the speaker is signed in to DuerOS.
		StandInSession.tapMenu(main, SkinResourcesUtils.resolveString("dueros_skills_store_item"));
		StandInSession.until("the skills store page", () -> StandInSession.shown(main) instanceof FragDuerosSkillWebView);
		WebView store = StandInSession.shown(main).getView().findViewById(R.id.id_webView);
		// The reply starts with the status, as "200 " followed by the body.
		String page = StandInSession.get(shadowOf(store).getLastLoadedUrl(), null);
		// The page is the failure message, so a failed load shows what came back.
		assertTrue(page, page.startsWith("200 ") && page.contains("<h1>Skill store</h1>") && page.contains("Bedtime stories"));
	}
}
