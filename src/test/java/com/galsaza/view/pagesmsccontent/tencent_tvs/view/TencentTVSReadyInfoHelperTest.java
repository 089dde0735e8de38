package com.galsaza.view.pagesmsccontent.tencent_tvs.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.galsaza.app.StandInSession;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.TencentTVSDataInfo;
import com.galsaza.view.pagesmsccontent.tencent_tvs.model.TencentTVSUtils;
import com.tencent.ai.tvs.LoginProxy;
import com.tencent.ai.tvs.env.ELoginPlatform;
import com.zalsabex.SkinResourcesUtils;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job: Tencent TVS on a speaker (the speaker stand-in, the TVS sign-in stand-in). The main menu's
 * TVS entry reads the speaker's TVS profile, opens the TVS user center, and on its callback hands
 * the account's access and refresh tokens to the speaker, which then reports itself signed in;
 * tapped again it signs the account out and the speaker with it. An unreachable speaker fails
 * without signing in.
 *
 * The sign-in SDK keeps one LoginProxy per process, bound to the first context it was given, so
 * the sign-in test runs first (each test gets a new application under Robolectric).
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TencentTVSReadyInfoHelperTest {

	private static final String SPEAKER = "TVS Den";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		StandInSession.start(SPEAKER, "127.0.0.82", 49755);
	}

	private static String speakerIp;

	private static TencentTVSReadyInfoHelper helperFor(String ip) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TencentTVSDataInfo info = new TencentTVSDataInfo();
		info.deviceItem = new DeviceItem();
		info.deviceItem.ip = ip;
		info.deviceItem.uuid = "uuid-tvs-den";
		info.deviceItem.deviceProperty.uuid = "uuid-tvs-den";
		return new TencentTVSReadyInfoHelper(activity, info, false);
	}

	/** The speaker's own profile answer, read straight from the stand-in. */
	private static JSONObject speakerProfile() throws Exception {
		try (InputStream in = new URL("http://" + speakerIp + "/httpapi.asp?command=getAlexaProfile").openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static boolean speakerSays(String msg) {
		try {
			return msg.equals(speakerProfile().getString("msg"));
		} catch (Exception e) {
			return false;
		}
	}

	@Test
	public void a_signInFromTheMenuHandsTheTokensToTheSpeakerAndSignOutTakesThemBack() throws Exception {
		FragmentActivity main = Robolectric.buildActivity(MusicContentPagersActivity.class, new Intent()).setup().get();
		String name = SPEAKER;
		View entry = StandInSession.menuEntry(main, name, SkinResourcesUtils.resolveString("tvs_tencent_title"));
		speakerIp = StandInSession.select(name).ip;
		entry.performClick();
		waitFor(() -> speakerSays("login"));
		assertEquals("login", speakerProfile().getString("msg"));

		// The account's client id is "appId,productId,dsn,accessToken,refreshToken".
		String[] account = LoginProxy.getInstance(TencentTVSUtils.appidWx, TencentTVSUtils.appidQQOpen, null)
				.getClientId(ELoginPlatform.WX).split(",");
		assertEquals("standin", account[1]); // the speaker's client_secret is its TVS product id
		assertEquals(StandInSession.select(name).deviceProperty.uuid, account[2]);
		assertTrue(speakerProfile().getString("token").length() > 0);

		entry.performClick();
		waitFor(() -> speakerSays("not login"));
		assertEquals("not login", speakerProfile().getString("msg"));
	}

	@Test
	public void b_unreachableSpeakerFailsWithoutSigningIn() throws Exception {
		helperFor("127.0.0.84").clickLogin();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(SkinResourcesUtils.resolveString("content_Fail"), ShadowToast.getTextOfLatestToast());
		assertEquals("the user center was not opened", "invalid clientId",
				LoginProxy.getInstance(TencentTVSUtils.appidWx, TencentTVSUtils.appidQQOpen, null).getClientId(ELoginPlatform.WX));
	}
}
