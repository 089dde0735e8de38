package com.galsaza.model.menuslide;

import static org.junit.Assert.assertEquals;

import com.galsaza.app.StandInSession;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.MenuSlideItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job: the voice-assistant entries of the main menu. The menu (MenuSlideInstaller, which the menu
 * screen observes) offers Alexa, Tencent TVS and DuerOS for a speaker whose status reports their
 * versions, and none for a speaker that reports none (stand-in option --no-assistants).
 */
@RunWith(RobolectricTestRunner.class)
public class MenuSlideInstallerTest {

	@BeforeClass
	public static void startSpeakers() throws Exception {
		speaker.SpeakerStandIn.main(new String[] {"--name", "Voice Den", "--host", "127.0.0.154", "--port", "49854"});
		speaker.SpeakerStandIn.main(new String[] {"--name", "Quiet Den", "--host", "127.0.0.155", "--port", "49855", "--no-assistants"});
		System.setProperty("start.speaker", "127.0.0.154:49854,127.0.0.155:49855");
	}

	/** The assistant entries of the menu built for the speaker, once its status has been read. */
	private static List<String> assistantEntries(String name) throws Exception {
		DeviceItem d = StandInSession.select(name);
		long end = System.currentTimeMillis() + 15000;
		while (d.deviceProperty.uuid.isEmpty() && System.currentTimeMillis() < end) {
			StandInSession.idle(100);
		}
		final List<String> ids = new ArrayList<String>();
		Observer o = new Observer() {
			@Override
			@SuppressWarnings("unchecked")
			public void update(Observable menu, Object msg) {
				if (((MessageMenuObject) msg).getType() != MessageMenuType.TYPE_SUPPORT_MENU) {
					return; // other messages (play queue, PLM) come from the speaker's events meanwhile
				}
				ids.clear();
				for (MenuSlideItem item : (List<MenuSlideItem>) ((MessageMenuObject) msg).getPayload()) {
					if (item.id.equals("Amazon") || item.id.equals("tencent tvs") || item.id.equals("baiduvoice")) {
						ids.add(item.id);
					}
				}
			}
		};
		MenuSlideInstaller.getInstance().addObserver(o);
		MenuSlideInstaller.getInstance().requestRefresh();
		MenuSlideInstaller.getInstance().deleteObserver(o);
		return ids;
	}

	@Test
	public void assistantsReportedBySpeakerAreOffered() throws Exception {
		assertEquals("[Amazon, tencent tvs, baiduvoice]", assistantEntries("Voice Den").toString());
		assertEquals("[]", assistantEntries("Quiet Den").toString());
	}
}
