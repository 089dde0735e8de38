package com.galsaza.action.deezer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galsaza.app.StandInSession;
import com.galsaza.model.deezer.DeezerLoginUserInfoItem;
import com.galsaza.model.deezer.DeezerUserInfoItem;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: sign-in to an online service through the speaker (PlayQueue GetUserInfo, UserLogin,
 * UserLogout), with the app's own Deezer login request against the speaker stand-in: "not login"
 * first, an empty password refused, a user and password signed in with the user's name, a token,
 * and the Deezer list address on the services stand-in, until the logout.
 */
@RunWith(RobolectricTestRunner.class)
public class DeezerLoginRequestTest {

	@BeforeClass
	public static void startSpeaker() throws Exception {
		StandInSession.start("Sign-in Den", "127.0.0.153", 49853);
	}

	private static DeezerUserInfoItem await(AtomicReference<Object> got) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (got.get() == null && System.currentTimeMillis() < end) {
			StandInSession.idle(100);
		}
		assertNotNull("an answer within 15 s", got.get());
		if (got.get() instanceof Throwable) {
			throw new AssertionError("the speaker answers", (Throwable) got.get());
		}
		return (DeezerUserInfoItem) got.get();
	}

	private static DeezerLoginRequest.DeezerUserInfoListener into(final AtomicReference<Object> got) {
		return new DeezerLoginRequest.DeezerUserInfoListener() {
			@Override
			public void onSuccess(DeezerUserInfoItem item) {
				got.set(item);
			}

			@Override
			public void onFailure(Throwable error) {
				got.set(error);
			}
		};
	}

	private static DeezerUserInfoItem userInfo() throws Exception {
		AtomicReference<Object> got = new AtomicReference<Object>();
		DeezerLoginRequest.getInstance().getUserInfo("Deezer", into(got));
		return await(got);
	}

	private static DeezerLoginUserInfoItem login(String user, String password) throws Exception {
		AtomicReference<Object> got = new AtomicReference<Object>();
		DeezerLoginRequest.getInstance().userLogin("Deezer", user, password, "", into(got));
		return (DeezerLoginUserInfoItem) await(got);
	}

	@Test
	public void signInThroughTheSpeakerLastsUntilLogout() throws Exception {
		StandInSession.select("Sign-in Den");
		assertEquals("not login", userInfo().msg);

		DeezerLoginUserInfoItem refused = login("ann", "");
		assertTrue("an empty password is refused", refused.password.length() > 0);
		assertEquals("not login", userInfo().msg);

		DeezerLoginUserInfoItem ok = login("ann", "secret");
		assertEquals("", ok.account + ok.password);
		DeezerUserInfoItem user = userInfo();
		assertEquals("Auto_Define", user.msg);
		assertEquals("ann", user.userName);
		assertTrue(user.accessToken.length() > 0);
		assertEquals(System.getProperty("services.base") + "/deezer", user.listUrl);

		AtomicReference<Object> out = new AtomicReference<Object>();
		DeezerLoginRequest.getInstance().logout("Deezer", into(out));
		assertEquals("ok", await(out).msg);
		assertEquals("not login", userInfo().msg);
	}
}
