package com.galsaza.model.menuslide;

import static org.junit.Assert.assertTrue;

import com.galsaza.app.StandInSession;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.MenuSlideItem;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: the main menu's services and voice assistants, from what the speaker reports. The menu
 * (MenuSlideInstaller, which the menu screen observes) offers the services of the speaker's sources
 * and Alexa, Tencent TVS and DuerOS for a speaker whose status reports their versions; none of
 * the assistants for a speaker that reports none (stand-in option --no-assistants).
 */
@RunWith(RobolectricTestRunner.class)
public class MenuSlideInstallerTest {

	@BeforeClass
	public static void startSpeakers() throws Exception {
		speaker.SpeakerStandIn.main(new String[] {"--name", "Voice Den", "--host", "127.0.0.154", "--port", "49854"});
		speaker.SpeakerStandIn.main(new String[] {"--name", "Quiet Den", "--host", "127.0.0.155", "--port", "49855", "--no-assistants"});
		System.setProperty("start.speaker", "127.0.0.154:49854,127.0.0.155:49855");
	}

	/** The ids of the menu entries built for the speaker once its status has been read, space-separated. */
	private static String menuEntries(String name) throws Exception {
		DeviceItem d = StandInSession.select(name);
		long end = System.currentTimeMillis() + 15000;
		while (d.deviceProperty.uuid.isEmpty() && System.currentTimeMillis() < end) {
			StandInSession.idle(100);
		}
		final StringBuilder ids = new StringBuilder();
		Observer o = new Observer() {
			@Override
			@SuppressWarnings("unchecked")
			public void update(Observable menu, Object msg) {
				if (((MessageMenuObject) msg).getType() == MessageMenuType.TYPE_SUPPORT_MENU) {
					ids.setLength(0);
					for (MenuSlideItem item : (List<MenuSlideItem>) ((MessageMenuObject) msg).getPayload()) {
						ids.append(' ').append(item.id);
					}
				}
			}
		};
		MenuSlideInstaller.getInstance().addObserver(o);
		MenuSlideInstaller.getInstance().requestRefresh();
		MenuSlideInstaller.getInstance().deleteObserver(o);
		return ids.toString();
	}

	@Test
	public void servicesAndAssistantsReportedBySpeakerAreOffered() throws Exception {
		String voice = menuEntries("Voice Den");
		assertTrue(voice, voice.contains(" pandora TuneIn douban IHeartRadio Ximalaya spotify Qingtingfm QQPlayer TiDal Rhapsody Qobuz radiode deezer"
				+ " Amazon tencent tvs baiduvoice "));
		String quiet = menuEntries("Quiet Den");
		assertTrue(quiet, quiet.contains(" deezer add_musice_service"));
	}
}
