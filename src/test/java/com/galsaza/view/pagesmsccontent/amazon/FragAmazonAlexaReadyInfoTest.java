package com.galsaza.view.pagesmsccontent.amazon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.galsaza.R;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.amazon.AlexaProfileInfo;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.zalsabex.SkinResourcesUtils;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Amazon Alexa sign-in from the Alexa page of a speaker (the speaker stand-in on this machine):
 * "Sign in with Amazon" reads the speaker's Alexa profile and opens the Amazon login page for that
 * speaker; the login page takes the code of Amazon's redirect to the next step, and a declined
 * login back to the Alexa page.
 */
@RunWith(RobolectricTestRunner.class)
public class FragAmazonAlexaReadyInfoTest {

	private static final String HOST = "127.0.0.81";
	private static final int PORT = 49750;
	/** No speaker answers here. */
	private static final String SILENT_HOST = "127.0.0.83";

	private FragmentActivity activity;
	private int container;
	private DataInfo dataInfo;

	@BeforeClass
	public static void startSpeaker() throws Exception {
		speaker.SpeakerStandIn.main(new String[] {"--name", "Alexa Den", "--host", HOST, "--port", "" + PORT});
		System.setProperty("start.speaker", HOST + ":" + PORT);
		// The token request after a login must not leave this machine: nothing answers here.
		System.setProperty("amazon.base", "http://" + SILENT_HOST + ":49751");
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
			shadowOf(Looper.getMainLooper()).idle();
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
	public void signInOpensTheAmazonLoginPageForTheSpeakersProfile() throws Exception {
		dataInfo = speakerAt(HOST);
		signInButton().performClick();
		waitFor(() -> shown() instanceof FragAmazonAlexaLogin);
		assertTrue("login page shown", shown() instanceof FragAmazonAlexaLogin);

		WebView web = shown().getView().findViewById(R.id.id_webView);
		String url = shadowOf(web).getLastLoadedUrl();
		assertNotNull("the login page loads Amazon's page", url);
		assertTrue(url, url.startsWith("https://www.amazon.com/ap/oa?client_id=standin-"));
		assertTrue(url, url.contains("productID%22%3A%22standin_product%22"));
		assertTrue(url, url.endsWith("&response_type=code&redirect_uri=http://" + HOST + ":" + PORT + "/alexa/auth"));
	}

	@Test
	public void unreachableSpeakerAsksForARetry() throws Exception {
		dataInfo = speakerAt(SILENT_HOST);
		signInButton().performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(SkinResourcesUtils.resolveString("alexa_Time_out__please_retry"), ShadowToast.getTextOfLatestToast());
		assertTrue(shown() instanceof FragAmazonAlexaReadyInfo);
	}

	/** Amazon's redirect: a code with its scope goes on to the token step; a declined login goes back. */
	@Test
	public void loginPageFollowsAmazonsRedirect() throws Exception {
		dataInfo = speakerAt(HOST);
		AlexaProfileInfo profile = new AlexaProfileInfo();
		profile.id = "standin_product";
		profile.token = "standin-client";
		profile.email = "owner@standin.invalid";
		profile.serverUrl = "http%3A%2F%2F" + HOST + "%2Falexa%2Fauth";
		FragAmazonAlexaLogin login = openLoginPage(profile);
		WebView web = login.getView().findViewById(R.id.id_webView);
		WebViewClient client = shadowOf(web).getWebViewClient();

		assertFalse("an ordinary page with a code parameter loads",
				client.shouldOverrideUrlLoading(web, "https://www.amazon.com/ap/signin?code=x"));
		assertTrue(shown() instanceof FragAmazonAlexaLogin);

		assertTrue(client.shouldOverrideUrlLoading(web, "http://" + HOST + "/alexa/auth?code=ANcode42&scope=alexa%3Aall"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the code goes on to the token step", shown() instanceof FragAmazonAlexaLoginFailed);

		login = openLoginPage(profile);
		web = login.getView().findViewById(R.id.id_webView);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"http://" + HOST + "/alexa/auth?error_description=no&error=access_denied"));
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
