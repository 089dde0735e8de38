package com.galsaza.view.pagesmsccontent.baiduwithxiaodu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;

import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.DuerSDK;
import com.galsaza.app.StandInSession;
import com.galsaza.model.DeviceItem;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.utils.login.BaiduOauthUtils;

import config.GlobalConstant;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: Xiaodu home (DuerOS) on a speaker. Signed in to Baidu (the DuerOS cloud stand-in), the
 * main menu's Xiaodu home entry finds the speaker over the duerlink LAN discovery (the speaker
 * stand-in answers it with its device and client id) and connects to it over its local DLP link.
 */
@RunWith(RobolectricTestRunner.class)
public class FragAdditionFunctionWithXiaoduTest {

	private static final String SPEAKER = "Xiaodu Den";

	@BeforeClass
	public static void startSpeaker() throws Exception {
		StandInSession.start(SPEAKER, "127.0.0.93", 49793);
	}

	@Test
	public void xiaoduHomeFindsAndConnectsTheSpeakerOnTheLan() throws Exception {
		GlobalConstant.showXiaoduHome = true;
		FragmentActivity main = Robolectric.buildActivity(MusicContentPagersActivity.class, new Intent()).setup().get();
		DuerSDK.login(main, null);
		String name = SPEAKER;
		StandInSession.menuEntry(main, name, "小度之家").performClick();
		DeviceItem speaker = StandInSession.select(name);
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end
				&& !(BaiduOauthUtils.getInstance().getCurrentDevice() != null && BaiduOauthUtils.getInstance().getCurrentDevice().isConnected());) {
			StandInSession.idle(200);
		}
		DuerDevice linked = BaiduOauthUtils.getInstance().getCurrentDevice();
		assertEquals(speaker.uuid.replace("uuid:", ""), linked.getDeviceId());
		assertTrue("connected to the speaker", linked.isConnected());
	}
}
