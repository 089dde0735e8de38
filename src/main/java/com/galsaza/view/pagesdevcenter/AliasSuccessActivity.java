/*
 * Confirmation page shown after a device has been renamed. It fills in localized labels and, on
 * each resume, a success message built from the selected device's name. The back and next images
 * and the hardware back key all close the page. The optional fromWPS intent extra is only read and
 * logged.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

public class AliasSuccessActivity extends Activity implements IInitView {

	private TextView titleView = null;
	private TextView label1View, label2View, label3View;
	private ImageView backView;
	private ImageView nextView;
	private TextView successTextView = null;
	
	/**
	 * Static, and refreshed from the application's selected device on every onResume.
	 */
	public static DeviceItem currentDevice;
	/**
	 * Stays empty unless the launching intent carries a fromWPS extra.
	 */
	String fromWps = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_device_rename_success);
		initViews();
		bindListeners();
		initData();
		Intent intent = getIntent();
		if(intent != null && intent.hasExtra("fromWPS"))
		{
			fromWps = intent.getStringExtra("fromWPS");
		}
		LogsUtil.logVerbose("ALIAS", "SUCCESS fromWPS: "+ fromWps);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		DeviceItem dev = WAApplication.instance.selectedDevice;
		currentDevice = dev;

		if (currentDevice != null) {
			
			// The localized format string takes the device name, so a device named Kitchen fills
			// the placeholder with Kitchen. With no selected device the text stays as laid out.
			String format = SkinResourcesUtils.resolveString("rename_success_and_added");
			String text = String.format(format, currentDevice.name);
			
			successTextView.setText(text);
			
		}
		
	}

	public void initViews() {
		titleView = (TextView) findViewById(R.id.vtitle);
		backView = (ImageView) findViewById(R.id.iv_back);
		nextView = (ImageView) findViewById(R.id.iv_next);
		successTextView = (TextView) findViewById(R.id.tv_suc_txt);
		label1View = (TextView) findViewById(R.id.vtxt_label1);
		label2View = (TextView) findViewById(R.id.vtxt_label2);
		label3View = (TextView) findViewById(R.id.vtxt_label3);
		titleView.setText(SkinResourcesUtils.resolveString("adddevice_Name_Device"));
		
		// Label views may be absent from the layout, so each one is set only when found.
		if (label1View!=null) {
			label1View.setText(SkinResourcesUtils.resolveString("BETTER DESIGN"));
		}

		if (label2View!=null) {
			label2View.setText(SkinResourcesUtils.resolveString("BETTER EXPERIENCE"));
		}

		if (label3View!=null) {
			label3View.setText(SkinResourcesUtils.resolveString("BETTER VALUE"));
		}

	}

	public void bindListeners() {

		backView.setOnClickListener(clickListener);
		nextView.setOnClickListener(clickListener);
	}

	public void initData() {

	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Back and next behave the same: both close this page.
			if (v == backView) {
				finish();
			} else if (v == nextView) {
				finish();
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// The back key finishes the page and returns false for the event.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) 
		{	
			finish();				
			return false;
		} 
		else 
		{
			return super.onKeyDown(keyCode, event);
		} 
	}
}
