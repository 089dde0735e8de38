package com.galsaza.view.pagesmsccontent.baiduwithxiaodu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.DuerSDK;
import com.baidu.duer.smartmate.proxy.ConnectionManager;
import com.galsaza.R;
import com.galsaza.app.StandInSession;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesmsccontent.FragTabFavoriteBase;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.login.BaiduOauthUtils;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job: Xiaodu home (DuerOS) on a speaker, from the start. The main menu's Xiaodu home row, tapped
 * while signed out, shows Baidu's sign-in page (the OAuth stand-in); signed in there, the row opens
 * the page, which finds the speaker over the duerlink LAN discovery and connects to it; its skill
 * store button loads the DuerOS cloud stand-in's page. Left for another page, it leaves the
 * speaker's connection no listener of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class FragAdditionFunctionWithXiaoduTest {

	private static final String SPEAKER = "Xiaodu Den";

	@BeforeClass
	public static void standIns() throws Exception {
		System.setProperty("upnp.search.multicast", "false");
		System.setProperty("duerlink.discovery.host", "127.0.27.22");
		System.setProperty("duerlink.discovery.port", "50027");
		StandInSession.startServices("127.0.27.21");
		StandInSession.start(SPEAKER, "127.0.27.22", 49292);
	}

	@Test
	public void signedInTheRowFindsAndConnectsTheSpeakerAndItsPagesLoad() throws Exception {
		MusicContentPagersActivity main = StandInSession.openMain(SPEAKER);
		StandInSession.tapMenu(main, "小度之家");
		WebView signIn = web(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		String redirect = StandInSession.signIn(shadowOf(signIn).getLastLoadedUrl(), "han.meimei", "baidu-pw");
		shadowOf(signIn).getWebViewClient().shouldOverrideUrlLoading(signIn, redirect);
		StandInSession.until("signed in to Baidu", DuerSDK::isLogin);

		StandInSession.tapMenu(main, "小度之家");
		StandInSession.until("the Xiaodu home page", () -> StandInSession.shown(main) instanceof FragAdditionFunctionWithXiaodu);
		StandInSession.until("the speaker found and connected", () -> BaiduOauthUtils.getInstance().getCurrentDevice() != null
				&& BaiduOauthUtils.getInstance().getCurrentDevice().isConnected());
		DuerDevice linked = BaiduOauthUtils.getInstance().getCurrentDevice();
		assertEquals(WAApplication.instance.currentDevice.uuid.replace("uuid:", ""), linked.getDeviceId());

		StandInSession.shown(main).getView().findViewById(R.id.btn_skillstore).performClick();
		StandInSession.idle(300);
		WebView page = web(main.getSupportFragmentManager().findFragmentById(R.id.web_layout).getView());
		String store = StandInSession.get(shadowOf(page).getLastLoadedUrl(), null);
		assertTrue(store, store.startsWith("200 ") && store.contains("<h1>Skill store</h1>") && store.contains("Weather"));

		// left for another page, the page leaves the speaker's connection no listener of its own
		StandInSession.tapMenu(main, "favorite_Favorites");
		StandInSession.until("the favourites page", () -> StandInSession.shown(main) instanceof FragTabFavoriteBase);
		Field manager = DuerDevice.class.getDeclaredField("mConnectionManager");
		manager.setAccessible(true);
		Field listeners = ConnectionManager.class.getDeclaredField("listeners");
		listeners.setAccessible(true);
		for (Object listener : (List<?>) listeners.get(manager.get(linked))) {
			assertFalse(listener.getClass().getName(), listener.getClass().getName().startsWith(FragAdditionFunctionWithXiaodu.class.getName()));
		}
	}

	private static WebView web(View v) {
		if (v instanceof WebView) {
			return (WebView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WebView w = web(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}
}
