package com.galsaza.view.pagesmsccontent.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.StandInSession;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.zalsabex.SkinResourcesUtils;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

/**
 * Job: Amazon Alexa on a speaker (the speaker stand-in, the Login with Amazon stand-in). The main
 * menu's Alexa entry opens the Alexa page; "Sign in with Amazon" opens the sign-in page in the
 * WebView; signing in there redirects with a code, which the app trades for a token and hands to
 * the speaker, and the Alexa page then shows signed in. Then: an unreachable speaker asks for a
 * retry, and the login page loads ordinary pages and goes back on a declined login.
 */
@RunWith(RobolectricTestRunner.class)
public class FragAmazonAlexaReadyInfoTest {

	private static final String SPEAKER = "Alexa Den";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		StandInSession.start(SPEAKER, "127.0.0.81", 49750);
	}

	/** No speaker answers here. */
	private static final String SILENT_HOST = "127.0.0.83";

	private FragmentActivity activity;
	private int container;
	private DataInfo dataInfo;

	@Test
	public void signInFromTheMenuHandsTheTokenToTheSpeaker() throws Exception {
		activity = Robolectric.buildActivity(MusicContentPagersActivity.class, new Intent()).setup().get();
		container = R.id.vfrag;
		String name = SPEAKER;
		View entry = StandInSession.menuEntry(activity, name, SkinResourcesUtils.resolveString("Amazon Alexa"));
		entry.performClick();
		waitFor(() -> shown() instanceof FragAmazonAlexaReadyInfo);
		shown().getView().findViewById(R.id.vbtn_prev).performClick();
		waitFor(() -> shown() instanceof FragAmazonAlexaLogin);
		WebView web = shown().getView().findViewById(R.id.id_webView);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(System.getProperty("amazon.signin.url") + "?client_id=standin-"));

		// Frames come only as the clock goes on: an endless animation must not keep idle() running.
		ShadowChoreographer.setPaused(true);
		String redirect = StandInSession.signIn(url, "owner@example.com", "secret");
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));

		waitFor(() -> shown() instanceof FragAmazonAlexaLoginSuccess);
		assertTrue("signed in: " + shown(), shown() instanceof FragAmazonAlexaLoginSuccess);
		assertEquals(SkinResourcesUtils.resolveString("alexa_Alexa_is_ready"), ((TextView) shown().getView().findViewById(R.id.vtxt1)).getText().toString());
		assertTrue(StandInSession.get("http://" + StandInSession.select(name).ip + "/httpapi.asp?command=getAlexaProfile", null).contains("\"msg\":\"login\""));
		// The sign-in page under it stops its spinner, whose frames kept the main looper busy.
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f instanceof FragAmazonAlexaLoginFailed) {
				assertNull(f.getView().findViewById(R.id.vimg2).getAnimation());
			}
		}
	}

	private DataInfo speakerAt(String ip) {
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FrameLayout frame = new FrameLayout(activity);
		container = View.generateViewId();
		frame.setId(container);
		activity.setContentView(frame);
		DataInfo info = new DataInfo();
		info.deviceItem = new DeviceItem();
		info.deviceItem.ip = ip;
		info.deviceItem.uuid = "uuid-alexa-den";
		info.deviceItem.name = "Alexa Den";
		info.type = container;
		return info;
	}

	private Fragment shown() {
		return activity.getSupportFragmentManager().findFragmentById(container);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View signInButton() {
		FragAmazonAlexaReadyInfo ready = new FragAmazonAlexaReadyInfo();
		ready.setDeviceInfo(dataInfo);
		FragTabUtils.addFragment(activity, container, ready, false);
		shadowOf(Looper.getMainLooper()).idle();
		return ready.getView().findViewById(R.id.vbtn_prev);
	}

	@Test
	public void unreachableSpeakerAsksForARetry() throws Exception {
		dataInfo = speakerAt(SILENT_HOST);
		signInButton().performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(SkinResourcesUtils.resolveString("alexa_Time_out__please_retry"), ShadowToast.getTextOfLatestToast());
		assertTrue(shown() instanceof FragAmazonAlexaReadyInfo);
	}

	/** An ordinary page with a code parameter loads; a declined login goes back to the Alexa page. */
	@Test
	public void loginPageLoadsOtherPagesAndGoesBackWhenDeclined() throws Exception {
		dataInfo = speakerAt(SILENT_HOST);
		AlexaProfileInfo profile = new AlexaProfileInfo();
		profile.id = "standin_product";
		profile.token = "standin-client";
		profile.email = "owner@standin.invalid";
		profile.serverUrl = "http%3A%2F%2F" + SILENT_HOST + "%2Falexa%2Fauth";
		FragAmazonAlexaLogin login = openLoginPage(profile);
		WebView web = login.getView().findViewById(R.id.id_webView);
		WebViewClient client = shadowOf(web).getWebViewClient();

		assertFalse("an ordinary page with a code parameter loads",
				client.shouldOverrideUrlLoading(web, "https://www.amazon.com/ap/signin?code=x"));
		assertTrue(shown() instanceof FragAmazonAlexaLogin);

		login = openLoginPage(profile);
		web = login.getView().findViewById(R.id.id_webView);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"http://" + SILENT_HOST + "/alexa/auth?error_description=no&error=access_denied"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("a declined login goes back to the Alexa page", shown() instanceof FragAmazonAlexaReadyInfo);
	}

	private FragAmazonAlexaLogin openLoginPage(AlexaProfileInfo profile) {
		FragAmazonAlexaLogin login = new FragAmazonAlexaLogin();
		login.setProfileInfo(profile);
		login.setDataInfo(dataInfo);
		FragTabUtils.replaceFragment(activity, container, login, false);
		shadowOf(Looper.getMainLooper()).idle();
		return login;
	}
}
