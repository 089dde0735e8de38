/*
 * Shows one screen, picked by the "FRAGMENT_TAG" string extra, inside the activity_container view.
 * Each known tag maps to one fragment, which FragTabUtils either replaces or adds into the
 * container. The two device-test fragments are first given WAApplication.instance.selectedDevice.
 * A tag that matches no branch leaves the container empty, and onKeyDown only passes keys to the
 * default handling.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;

import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.view.pagesdevcenter.device_unity_test.FragDevOnOffUnitTest;
import com.galsaza.view.pagesdevcenter.device_unity_test.FragDevRebootUnitTest;
import com.galsaza.view.pagesdevcenter.equalizersettings.FragSpeakerEQ;
import com.galsaza.view.pagesdevcenter.local.ChinaMusicEditFragment;
import com.galsaza.view.pagesdevconfig.FragSilenceUpgrade;
import com.galsaza.view.pagesmsccontent.easylink.baidu_link.view.xiapu.FragBaiduDirectXiaPuLogin;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo.FragFirstGuide;
import com.galsaza.view.pagesmsccontent.spotify.FragSpotifyInstructions;

public class ContainerActivity extends FragmentActivity {
	private long lastPressTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.layout_activity_container);
		
		Intent intent = this.getIntent();
		// Without the extra nothing is added, so the activity shows only the bare layout. On
		// re-creation the restored fragment is kept.
		if(arg0 == null && intent.hasExtra("FRAGMENT_TAG")){
			String tagName = intent.getStringExtra("FRAGMENT_TAG");
			// The first three tags go through replaceFragment and the rest through addFragment,
			// all with the same container id and false as the last argument.
			if(tagName.equals("orbitsoud_edit_china_music")){
				FragTabUtils.replaceFragment(this, R.id.activity_container, new ChinaMusicEditFragment(), false);
			}
			else if(tagName.equals("silence_upgrade_fragment")){
				FragTabUtils.replaceFragment(this, R.id.activity_container, new FragSilenceUpgrade(), false);
			}
			else if(tagName.equals("first_guide_zolo")){
				FragTabUtils.replaceFragment(this, R.id.activity_container, new FragFirstGuide(), false);
			}
			else if(tagName.equals("spotify_instructions")){
				FragTabUtils.addFragment(this, R.id.activity_container, new FragSpotifyInstructions(), false);
			}
			else if(tagName.equals("equalizer_setting")){
				FragTabUtils.addFragment(this, R.id.activity_container, new FragSpeakerEQ(), false);
			}
			else if (tagName.equals("device_reboot_unit_test")){
				FragDevRebootUnitTest fragDevTest = new FragDevRebootUnitTest();
				// The selected device is read at creation time and set before the fragment is
				// handed to FragTabUtils, so the test runs against whichever device was selected
				// when the activity started.
				fragDevTest.setDeviceItem(WAApplication.instance.selectedDevice);
				FragTabUtils.addFragment(this, R.id.activity_container, fragDevTest, false);
			}else if (tagName.equals("device_onoff_unit_test")){
				FragDevOnOffUnitTest fragDevTest = new FragDevOnOffUnitTest();
				fragDevTest.setDevice(WAApplication.instance.selectedDevice);
				FragTabUtils.addFragment(this, R.id.activity_container,fragDevTest, false);
			}
			else if(tagName.equals("web_xiapu_login")){

				FragTabUtils.addFragment(this, R.id.activity_container, new FragBaiduDirectXiaPuLogin(), false);
			}
		}
	}
	
}
