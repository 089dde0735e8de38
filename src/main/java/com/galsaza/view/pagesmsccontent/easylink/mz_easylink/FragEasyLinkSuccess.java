/*
 * Shows the "connected" step of the device-add flow and decides where the user goes after a device
 * has joined the network. onCreateView inflates the layout once, then sets the title and
 * next-button label, binds clicks and reveals the mode A content block. The activity's current
 * device drives both the button label in setupViews and the branch in onNext. If the device's name
 * is blank or equals its SSID, the user is sent to alias setup. Otherwise the flow closes, and if
 * the selected device reports an Alexa version and the feature is enabled, the main content
 * activity switches to the Alexa ready page and then sends delayed refresh broadcasts.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAActivityManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceWFUPItem;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.model.rightfrag_obervable.MenuRightFragInstaller;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.utils.StringUtils;
import com.galsaza.view.pagesdevcenter.AliasSettingActivity;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.GlobalConstant;

/**
 * Successfully Linked
 */
public class FragEasyLinkSuccess extends FragEasyLinkBackBase implements IInitView{
	View rootView;
	FrameLayout successBox;
	private Button doneButton,nextButton;
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
	 * runnables posted to it from the worker thread in refreshMediaAfterDelay run on that thread
	 * and not on the worker.
	 */
	private Handler handler = new Handler();
	/**
	 * Dispatches on the identity of the clicked view. Done starts a fresh LinkDeviceAddActivity
	 * and finishes the current one. Next replaces this step with FragEasyConnSuccess, passing true
	 * to replaceFragment.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			if(v == doneButton) {
				Intent it = new Intent(getActivity(), LinkDeviceAddActivity.class);
				startActivity(it); 
				getActivity().finish();
			}else if(v == nextButton) {
				FragEasyConnSuccess frag = new FragEasyConnSuccess();
				((LinkDeviceAddActivity)getActivity()).replaceFragment(frag, true);
			}
		}
	};
	
	/**
	 * Mode codes that showMode compares by equality. getMode returns modeA, so showModeA is the
	 * branch that runs.
	 */
	private int modeA = 0x41;
	private int modeB = 0x42;
	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The view tree is inflated only on the first call and reused afterwards, so state set on
    	// it survives a view recreation. The layout is inflated without a parent.
    	if (rootView == null) 
    		rootView = inflater.inflate(R.layout.frag_link_success, null);
    	
    	// setupViews must run before prepareContent, because showModeA looks up its views inside
    	// successBox, which setupViews assigns.
    	initPlaceholder();
    	setupViews();
    	bindListeners();
    	prepareContent();
       
    	setupNavigation(rootView);
    	return rootView;
    }
    
    private void initPlaceholder()
    {
    
    }
    
    public void setupViews() 
    {
    	successBox = (FrameLayout)rootView.findViewById(R.id.vezlink_success_box);
    	LinkDeviceAddActivity addDevActivty =(LinkDeviceAddActivity) getActivity();
    	DeviceItem dItem = addDevActivty.getCurrentDevice();
    	// This is the same test onNext uses. A blank name (after trimming) or a name equal to the
    	// SSID gets the NEXT label, which leads to alias setup. Any other name gets Finish, so the
    	// label matches the action that follows.
    	if(dItem.name.trim().length() == 0 || dItem.name.equals(dItem.ssidName))
    	{
	    	setNextButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_NEXT"));
    	}
    	else
    	{
    		setNextButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_Finish"));
    	}
    	
    	
    	setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_Connected").toUpperCase());
    	// Hiding the previous button keeps the user from stepping back into the setup steps once
    	// the link has succeeded.
    	setPrevVisible(rootView, false);
    	setTitleShown(rootView, true);
    }
    
    public void bindListeners() {
    	// The shared listener is attached only when both button fields are set; otherwise neither
    	// button gets it.
    	if(doneButton == null || nextButton == null)return;
    	doneButton.setOnClickListener(clickListener);
    	nextButton.setOnClickListener(clickListener);
    }
    
    public void prepareContent() {
    	showMode();
    	prepareExtras();
    }
    
    private void prepareExtras() {
    	
    }
    
  
    @Override
	public void onPrevious() {
		super.onPrevious();
		
	}

	@Override
	public void onNext() {
		super.onNext();
    	LinkDeviceAddActivity addDevActivty =(LinkDeviceAddActivity) getActivity();
    	DeviceItem dItem = addDevActivty.getCurrentDevice();
    	// Without a current device there is nothing to name or finish, so Next does nothing.
    	if(dItem == null)return;
    	if(dItem.name.trim().length() == 0 || dItem.name.equals(dItem.ssidName))
    	{
    		
    		// The device reaches the alias screen through a static field, wrapped with the type
    		// "upnp". The field is set before the activity starts.
    		AliasSettingActivity.currentDevice = new DeviceWFUPItem("upnp", dItem);
    		Intent itDevInfo = new Intent(getActivity(), AliasSettingActivity.class);
    		// The "fromWPS" extra tells the alias screen which flow opened it. Finishing this
    		// activity afterwards keeps Back from returning to this step.
    		itDevInfo.putExtra("fromWPS", "fromWPS");
    		startActivity(itDevInfo);
    		getActivity().finish();
    	}
    	else
    	{
    		// After finishing, the Alexa check uses the application-wide selectedDevice, not the
    		// device that was just linked.
    		WAActivityManager.getInstance().finishActivity(getActivity());
    		DeviceItem deviceItem = WAApplication.instance.selectedDevice;
    		
    		if (deviceItem != null) 
    		{
    			LogsUtil.logVerbose("AMAZON_Alexa", "deviceItem.Name: " + deviceItem.name + "   " + deviceItem.deviceProperty.alexaVersion);
    			// Alexa setup starts only when the device reports a non-empty Alexa version and
    			// the global amazonEnabled flag is on.
    			if (!StringUtils.isEmpty(deviceItem.deviceProperty.alexaVersion)) 
    			{
	    			if (GlobalConstant.amazonEnabled) {
	    				startAlexaSetup(deviceItem);
					}
    			}
    		}
    	}
	}
    
    private int getMode() {
    	return modeA;
    }
    
    private void showMode() {
    	int nMode = getMode();
    	if(nMode == modeA) {
    		showModeA();
    	} else if(nMode == modeB) {
    		showModeB();
    	}
    }
    
    private void showModeA() {
    	View v = successBox.findViewById(R.id.vcontent_layout_modeA);
    	v.setVisibility(View.VISIBLE);
    	
    	TextView text = (TextView)v.findViewById(R.id.vezlink_success_hinta);
    	text.setText(SkinResourcesUtils.resolveString("adddevice_Device_is_connected_to____successfully"));
    	// Opaque black: the high byte 0xff is full alpha.
    	text.setTextColor(0xff000000);
    }
    
    private void showModeB() {
    }
    
    /**
     * Does nothing unless the music content activity exists and a DLNA provider is registered for
     * the device's UUID. It then makes the device current application-wide (provider, device, key,
     * menu UUID) and resets the internet-changed flag. Next it clears the activity's back stack
     * and puts the Alexa ready fragment into R.id.vfrag without adding it to the back stack.
     * Finally it shows the center page without animating the menu and schedules the refresh
     * broadcasts.
     */
    private void startAlexaSetup(DeviceItem devItem)
	{
		MusicContentPagersActivity mainAct = WAActivityManager.getInstance().findMusicContentActivity();
		if(mainAct != null)
		{
			DlnaServiceProvider dlnaProvider = DlnaServiceProviderPool.getInstance().getProvider(devItem.uuid);
			if (dlnaProvider != null) {
				WAApplication.instance.setDlnaServiceProvider(dlnaProvider);
				WAApplication.instance.currentDevice = devItem;
				WAApplication.instance.deviceKey = devItem.uuid;
				MenuSlideInstaller.getInstance().setUuid(devItem.uuid);
				// Because the flag is cleared here, the check in refreshMediaAfterDelay sends a
				// placeholder update only if something sets the flag again in between.
				MenuSlideInstaller.getInstance().setInternetChanged(false);
				
				FragMenuContentCT.setFooterVisible(true);
				mainAct.clearBackStack();
				
				FragAmazonAlexaReadyInfo frag = new FragAmazonAlexaReadyInfo();	
				DataInfo dInfo = new DataInfo();
				dInfo.deviceItem = WAApplication.instance.currentDevice;
				dInfo.type = R.id.vfrag;
				FragTabUtils.replaceFragment(mainAct, R.id.vfrag, frag, false);
				
				mainAct.showCenterPage(true);
				mainAct.showMenuPageAnimated(false);
				refreshMediaAfterDelay(devItem);
				
			}
		}
	}
	
	/**
	 * The worker thread only schedules work. At 10 ms it posts three broadcasts for play status,
	 * album info and cover; at 180 ms it posts a right-menu device status notification. Both run
	 * on the handler's thread. The internet-changed check runs immediately on the worker. The
	 * activity is looked up once and captured for the delayed runnables.
	 */
	private void refreshMediaAfterDelay(DeviceItem uItem)
	{
		final MusicContentPagersActivity activity = WAActivityManager.getInstance().findMusicContentActivity();
		
		Thread delaySend = new Thread(new Runnable(){
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				handler.postDelayed(new Runnable(){

					@Override
					public void run() {
						// Receivers match action strings exactly, so each string, including its
						// trailing spaces, is part of the action.
						activity.sendBroadcast(new Intent("play status update"));
						activity.sendBroadcast(new Intent("album info update "));
						activity.sendBroadcast(new Intent("album cover update "));
					}
					
				}, 10);
				
				handler.postDelayed(new Runnable(){
					
					@Override
					public void run() 
					{
						MenuRightFragInstaller.getInstance().notifyDeviceStatusUpdate();
						
					}
				}, 180);
				if (MenuSlideInstaller.getInstance().isInternetChanged()) 
				{
					MenuSlideInstaller.getInstance().sendPlaceholderUpdate();
				}
			}
	    });
	    delaySend.start();
	}
}
