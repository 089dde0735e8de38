/*
 * Waits for a just-configured speaker to show up on the network, then sends the setup activity to
 * the success or retry step. A Timer thread polls every 2 seconds: it looks the device up over
 * UPnP by uuid and checks that its IP matches deviceId, then starts a fresh search. Because the
 * Timer runs on its own thread, navigation is posted through a Handler. setUuid must be called
 * before onCreate, because the first poll runs at once and dereferences uuid.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galsaza.R;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import java.util.Timer;
import java.util.TimerTask;

public class FragFabriqEasyLinkDeviceStatus
		extends com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase implements IInitView
{
	private View rootView 					= null;
	private ImageView connectingImage 		= null;
	
	/**
	 * Compared with the found device's ip field, so it holds an IP address, not an identifier.
	 */
	private String deviceId;
	private String uuid;
	private Handler handler					= new Handler();
	private Timer statusTimer				= null;
	
	public void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
	}
	
	public void setUuid(String uuid)
	{
		this.uuid = uuid;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Poll for the device every 2 seconds; after 40 seconds without it, go to the retry step
		final long initTime = System.currentTimeMillis();
		
		final Timer devTimer = new Timer();
		// Kept in a field so that onDestroy can stop polling if the fragment dies before a result.
		statusTimer = devTimer;
		
		devTimer.scheduleAtFixedRate(new TimerTask()
		{
			public void run()
			{
				// Checked on each tick: with a 2-second period, about 20 polls happen before the
				// 40-second limit sends the flow to LINK_RETRY.
				if (System.currentTimeMillis() - initTime > 1000 * 40)
				{
					devTimer.cancel();
					showRetryStep();
				}
				else
				{
					String uuidWithPrefix;
					
					// The UPnP manager is queried with the uuid: prefix, which is added only when
					// it is missing, so both forms of uuid work.
					if (!(uuid.contains("uuid:")))
						uuidWithPrefix = "uuid:" + uuid; 
					else
						uuidWithPrefix = uuid;
					
					DeviceItem dev = WAUpnpDeviceManager.getInstance().getDevice(uuidWithPrefix);	
									
					// A device found under the uuid but with a different IP doesn't count, and
					// polling goes on.
					if(dev != null && dev.ip.equals(deviceId))
					{
						devTimer.cancel();
						
						WAApplication.instance.showLoading(getActivity(), false, null);
						
						onDeviceReady(dev);
					}
					
					WAApplication.instance.searchTemplate.search();//给予搜索设备命令
				}
			}
		}, 0, 2000);
	}
	
	@Override
	public void onDestroy()
	{
		if (statusTimer != null)
			statusTimer.cancel();
		// Drops any step change still queued from the timer, so none runs after the fragment is
		// gone.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	
	private void onDeviceReady(DeviceItem dev)
	{
		((LinkDeviceAddActivity) getActivity()).setCurrentDevice(dev);
		showSuccessStep();
	}
	
	private void showSuccessStep()
	{
		// Posted from the timer thread; the null check covers a fragment that has already left its
		// activity.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (getActivity() == null)
					return;
				((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_SUCCESS);
			}
		});
	}
	
	private void showRetryStep()
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (getActivity() == null)
					return;
				((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_RETRY);
			}
		});
	}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        // Reuses the inflated view and detaches it from any old parent before it is returned
        // again.
        if (rootView == null)
        {
        	rootView = inflater.inflate(R.layout.frag_link_config_network, null);	
        } 
        else if (rootView.getParent() != null)
        {
        	((ViewGroup)rootView.getParent()).removeView(rootView);
        }
        initViews();
		bindListeners();
		refreshView();
        
		return rootView;
	}

	@Override
	public void initViews()
	{
    	connectingImage = (ImageView) rootView.findViewById(R.id.connect_wating);
    	
    	// Hides the back, next and title controls, so the user can't leave this step while polling
    	// runs.
    	setPrevShown(rootView, false);
		setNextShown(rootView, false);
		setTitleShown(rootView, false);
	}

	@Override
	public void bindListeners()
	{

	}
	
	public void refreshView()
	{
        if (connectingImage != null) 
        {
            // Assumes the layout gives this image an AnimationDrawable background; it loops until
            // the view goes away.
            AnimationDrawable connectingAnimation = (AnimationDrawable) connectingImage.getBackground();          
            connectingAnimation.setOneShot(false); 
            connectingAnimation.start();
        }
	}
}
