/*
 * Sets a sleep timer on the selected device. A seek bar chooses the delay in seconds, from 0 to
 * 3600, and the Finished button sends the bar's value. Success or failure is shown as a toast.
 */
package com.galsaza.view.pagesdevcenter;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;

public class ShutdownDeviceActivity extends Activity implements IInitView 
{

    private Button backButton;
    private TextView titleView;    
    
	private Button finishButton = null;
	
    /**
     * Its range is 0 to 3600 seconds, and the three labels mark the start, middle and end as off,
     * 30 and 60 minutes.
     */
    private SeekBar timeSeekBar;
    
    private TextView offLabel;
    private TextView thirtyMinLabel;
    private TextView sixtyMinLabel;
    
    private Resources resources = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.layout_shutdown_option);
	    
	    resources = WAApplication.instance.getResources();
	    
	    initViews();
	    initListeners();
	    initTheme();
	}
	
	@Override
	public void initViews() {        
	    backButton = (Button)findViewById(R.id.vback);
	    titleView = (TextView)findViewById(R.id.vtitle);
	    // The header's more button is reused as the Finished button.
	    finishButton = (Button)findViewById(R.id.vmore);
	    timeSeekBar = (SeekBar) findViewById(R.id.sb_time);
	    offLabel = (TextView) findViewById(R.id.vtxt1);
	    thirtyMinLabel = (TextView) findViewById(R.id.vtxt2);
	    sixtyMinLabel = (TextView) findViewById(R.id.vtxt3);
	    
	    titleView.setText(SkinResourcesUtils.resolveString("devicelist_Sleep_Timer").toUpperCase());
	    offLabel.setText(SkinResourcesUtils.resolveString("devicelist_OFF"));
	    thirtyMinLabel.setText("30" + SkinResourcesUtils.resolveString("devicelist_Min").toLowerCase());
	    sixtyMinLabel.setText("60" + SkinResourcesUtils.resolveString("devicelist_Min").toLowerCase());	    
	    
	    finishButton.setText(SkinResourcesUtils.resolveString("devicelist_Finished"));
	    finishButton.setTextColor(resources.getColor(R.color.white));
	    finishButton.setBackgroundResource(R.drawable.transparent);
	    finishButton.setVisibility(View.VISIBLE);
	    
	    // Max of 3600 seconds, starting at 1800, the 30-minute mark.
	    timeSeekBar.setMax(3600);
	    timeSeekBar.setProgress(1800);
	}

	@Override
	public void initListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		finishButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Progress is sent as seconds unchanged: 0 at the OFF end, or 900 at a quarter of
				// the bar for 15 minutes.
				int value = timeSeekBar.getProgress();
				
				scheduleShutdown(value);
			}
		});
	}

	@Override
	public void initTheme() {
		
	}

	private void scheduleShutdown(int seconds) 
	{
		// The result arrives through the callback; only a toast reports it, and the screen stays
		// open either way.
		DeviceSettingAction.setShutdown(WAApplication.instance.selectedDevice, seconds, new DeviceSettingAction.IDeviceShutdownCallback() {
			
			@Override
			public void onShutdownSuccess(String result) {
				LogsUtil.logVerbose("makeDeviceShutdownAt", "onSuccess: " + result);
				WAApplication.instance.showToast(ShutdownDeviceActivity.this, true, SkinResourcesUtils.resolveString("devicelist_Successfully_Set"));
			}
			
			@Override
			public void onShutdownError(Throwable t) {
				LogsUtil.logVerbose("makeDeviceShutdownAt", "onSuccess: " + t.getMessage());
				WAApplication.instance.showToast(ShutdownDeviceActivity.this, true, SkinResourcesUtils.resolveString("devicelist_Set_fail"));
			}
		});
	}
}
