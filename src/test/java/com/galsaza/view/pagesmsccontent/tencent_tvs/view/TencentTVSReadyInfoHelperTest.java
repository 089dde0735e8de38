package com.galsaza.view.pagesmsccontent.tencent_tvs.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galsaza.app.StandInSession;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.TencentTVSUtils;
import com.tencent.ai.tvs.LoginProxy;
import com.tencent.ai.tvs.env.ELoginPlatform;
import com.zalsabex.SkinResourcesUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: Tencent TVS on a speaker, from the start. The main menu's TVS row reads the speaker's TVS
 * profile, opens the TVS user center, and on its callback hands the account's access token to
 * the speaker, which then reports itself signed in; tapped again it signs the account out and
 * the speaker with it.
 */
@RunWith(RobolectricTestRunner.class)
public class TencentTVSReadyInfoHelperTest {

	/**
	 * Each test class here starts its own speaker under its own name and address, so classes run
	 * in one process do not find each other's speakers.
	 */
	private static final String SPEAKER = "TVS Den";
	/**
	 * The speaker's own address and port, as started below; its API is asked directly, not through
	 * the app.
	 */
	private static final String AT = "127.0.27.32:49302";

	@BeforeClass
	public static void standIns() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		StandInSession.startServices("127.0.27.31");
		StandInSession.start(SPEAKER, "127.0.27.32", 49302);
	}

	@Test
	public void signInHandsTheTokenToTheSpeakerAndSignOutTakesItBack() throws Exception {
		MusicContentPagersActivity main = StandInSession.openMain(SPEAKER);
		StandInSession.tapMenu(main, SkinResourcesUtils.resolveString("tvs_tencent_title"));
		// The speaker's profile reply is the proof of sign-in; "msg":"login" is its signed-in
		// marker and "msg":"not login" its signed-out one.
		StandInSession.until("the speaker is signed in", () -> StandInSession.api(AT, "getAlexaProfile").contains("\"msg\":\"login\""));
		// The account's client id is "appId,productId,dsn,accessToken,refreshToken".
		String[] account = LoginProxy.getInstance(TencentTVSUtils.appidWx, TencentTVSUtils.appidQQOpen, null)
				.getClientId(ELoginPlatform.WX).split(",");
		// Field 2 of the client id must be the uuid of the speaker the app has selected.
		assertEquals(WAApplication.instance.currentDevice.deviceProperty.uuid, account[2]);
		// Field 3, the access token, must appear in the speaker's profile, so the token reached
		// the speaker and is not only held by the app.
		assertTrue(StandInSession.api(AT, "getAlexaProfile"), StandInSession.api(AT, "getAlexaProfile").contains(account[3]));

		// The same row tapped a second time signs out the account and the speaker.
		StandInSession.tapMenu(main, SkinResourcesUtils.resolveString("tvs_tencent_title"));
		StandInSession.until("the speaker is signed out", () -> StandInSession.api(AT, "getAlexaProfile").contains("\"msg\":\"not login\""));
	}
}
