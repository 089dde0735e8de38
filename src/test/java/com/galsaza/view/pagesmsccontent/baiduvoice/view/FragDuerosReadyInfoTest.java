package com.galsaza.view.pagesmsccontent.baiduvoice.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.app.StandInSession;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.zalsabex.SkinResourcesUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: DuerOS on a speaker (the speaker stand-in, the Baidu sign-in stand-in). The main menu's
 * DuerOS entry opens the DuerOS page; its sign-in button opens Baidu's sign-in page in the
 * WebView; signing in there sends the WebView on with a code, which the app trades for a token
 * and hands to the speaker, and the page then shows the speaker signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class FragDuerosReadyInfoTest {

	private static final String SPEAKER = "DuerOS Den";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		StandInSession.start(SPEAKER, "127.0.0.92", 49792);
	}

	private FragmentActivity main;

	@Test(timeout = 180000)
	public void signInFromTheMenuHandsTheTokenToTheSpeaker() throws Exception {
		main = Robolectric.buildActivity(MusicContentPagersActivity.class, new Intent()).setup().get();
		String name = SPEAKER;
		StandInSession.menuEntry(main, name, SkinResourcesUtils.resolveString("dueros_voice")).performClick();
		waitFor(FragDuerosReadyInfo.class);
		shown().getView().findViewById(R.id.vbtn1).performClick();
		waitFor(FragDuerosLogin.class);
		WebView web = shown().getView().findViewById(R.id.id_webView);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(System.getProperty("baidu.oauth.base") + "/authorize?client_id=standin-"));

		String redirect = StandInSession.signIn(url, "owner", "secret");
		shadowOf(web).getWebViewClient().onPageFinished(web, redirect);
		waitFor(FragDuerosLoginSuccess.class);
		assertEquals(SkinResourcesUtils.resolveString("dueros_landing_success"),
				((TextView) shown().getView().findViewById(R.id.tv_label0)).getText().toString());
		assertTrue(StandInSession.get("http://" + StandInSession.select(name).ip + "/httpapi.asp?command=getAlexaProfile", null)
				.contains("\"msg\":\"login\""));
	}

	private Fragment shown() {
		return main.getSupportFragmentManager().findFragmentById(R.id.vfrag);
	}

	private void waitFor(Class<?> page) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 20000; !page.isInstance(shown()) && System.currentTimeMillis() < end;) {
			StandInSession.idle(100);
		}
		assertTrue("shows " + page.getSimpleName() + ", not " + shown(), page.isInstance(shown()));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
