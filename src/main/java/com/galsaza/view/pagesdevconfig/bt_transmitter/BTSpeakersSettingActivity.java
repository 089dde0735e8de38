/*
 * Hosts one Bluetooth speaker screen in frmlayout_bt. The intent extra "bt history" chooses
 * between a list of known devices, taken from the "bt history array" extra, and a screen for a new
 * available speaker; the fragment is added only on first creation.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.galsaza.R;
import com.galsaza.view.pagesdevconfig.bt_transmitter.data.BTDeviceItem;
import com.galsaza.view.pagesdevconfig.bt_transmitter.widget.FragBTDevicesInfo;
import com.galsaza.view.pagesdevconfig.bt_transmitter.widget.FragNewAvailableSpeaker;
import com.galsaza.view.pagesmsccontent.FragTabUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BTSpeakersSettingActivity extends FragmentActivity{
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_btspeakerssetting);
		intent = getIntent();
		
		// Returning here stops a second fragment from being added on top of the one the framework
		// restores.
		if (savedInstanceState != null) {
			// The restored fragment is kept on re-creation.
			return;
		}
		if (intent.getBooleanExtra("bt history", false)) {
			// The unchecked cast trusts the sender; if the array extra is absent, devices is null
			// and is passed to setDevices as null.
			ArrayList<BTDeviceItem> devices = (ArrayList<BTDeviceItem>) intent
					.getSerializableExtra("bt history array");
			FragBTDevicesInfo frag=new FragBTDevicesInfo();
			frag.setDevices(devices);
			// The WeakReference yields the same fragment, since frag still holds a strong
			// reference; false is passed to FragTabUtils.addFragment.
			FragTabUtils.addFragment(BTSpeakersSettingActivity.this,
					R.id.frmlayout_bt, new WeakReference<Fragment>(frag).get(),
					false);
			System.gc();
		} else {
			FragNewAvailableSpeaker frag=new FragNewAvailableSpeaker();
			FragTabUtils.addFragment(BTSpeakersSettingActivity.this,
					R.id.frmlayout_bt, new WeakReference<Fragment>(frag).get(),
					false);
			System.gc();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();			
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
}
