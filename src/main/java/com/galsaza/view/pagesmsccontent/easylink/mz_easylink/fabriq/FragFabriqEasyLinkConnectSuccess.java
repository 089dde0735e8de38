/*
 * Runs the naming step of the device setup flow once the speaker has connected. onCreateView
 * builds the views, fills a list of suggested names and prefills the edit box with the current
 * device's name. Picking from the list or typing keeps the edit box and the adapter's highlight in
 * step. Continue first checks the name against every known device, then sends it to the speaker,
 * either directly or through its router, with a capped retry. On success, or once retries run out,
 * it moves the activity to the Alexa step.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.DeviceAliasAction;
import com.galsaza.action.SlaveDeviceAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.FabriqDeviceNameAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

public class FragFabriqEasyLinkConnectSuccess extends FragEasyLinkBackBase implements IInitView
{
	
	private View rootView 						= null;
	private ImageView backgroundImage 			= null;
	private ImageView successImage 				= null;
	private ImageView lineImage 				= null;
	private Resources resources 				= null;
	private TextView titleText					= null;
	private TextView statusText 				= null;
	private TextView hintText 					= null;
	private TextView subHintText				= null;
	private EditText nameEdit 					= null;
	private ListView nameList 					= null;
	private Button continueButton 				= null;
	private Button prevButton 					= null;
	private FabriqDeviceNameAdapter nameAdapter = null;
	/**
	 * Saves the new alias locally in saveDeviceName, and only after the speaker has accepted the
	 * rename.
	 */
	DeviceAliasAction deviceAliasAction			= new DeviceAliasAction();
	
	private String selectedName					= null;
	/**
	 * Holds resource keys, not display text; each entry goes through
	 * SkinResourcesUtils.resolveString before it is shown or compared.
	 */
	String[] nameSuggestions;
	View stepBottomView;
	
	/**
	 * Copies a picked list name into the edit box and puts the cursor at its end; the setText call
	 * fires the TextWatcher, which sends message 10 back to nameHandler.
	 */
	FabriqDeviceNameAdapter.ICheckChangedListener nameSelectListener = new FabriqDeviceNameAdapter.ICheckChangedListener()
	{
		@Override
		public void onCheckChanged(int arg0, String name)
		{
			FragFabriqEasyLinkConnectSuccess.this.selectedName = name;
			nameEdit.setText(selectedName);
			nameEdit.setSelection(selectedName.length());
		}
	};
	
	/**
	 * Message 10 comes from the TextWatcher on every edit; it marks whatever is now in the edit
	 * box as selected in the adapter and redraws the list.
	 */
	private Handler nameHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			switch (msg.what)
			{
			case 10:
				if (nameAdapter != null)
				{
					nameAdapter.setSelectedName(nameEdit.getText().toString());
					nameAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
        // The inflated view is kept across calls, so a second call must detach it from its old
        // parent first, because Android throws IllegalStateException when a view that already has
        // a parent is added again.
        if (rootView == null)
        {
        	rootView = inflater.inflate(R.layout.frag_fabriq_link_connect_success, null);	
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
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void initViews()
	{
    	resources = WAApplication.instance.getResources();
    	
    	backgroundImage = (ImageView) rootView.findViewById(R.id.vimg1);
    	successImage 	= (ImageView) rootView.findViewById(R.id.vimg2);
    	lineImage 		= (ImageView) rootView.findViewById(R.id.vline);
    	statusText 		= (TextView) rootView.findViewById(R.id.vtxt1);
    	hintText 		= (TextView) rootView.findViewById(R.id.vtxt21);
    	subHintText 	= (TextView) rootView.findViewById(R.id.vtxt22);
    	nameEdit 		= (EditText) rootView.findViewById(R.id.vedit1);
    	nameList 		= (ListView) rootView.findViewById(R.id.vlist);
    	continueButton 	= (Button)   rootView.findViewById(R.id.vbtn1);
    	prevButton 		= (Button)   rootView.findViewById(R.id.veasy_link_prev);
    	titleText 		= (TextView) rootView.findViewById(R.id.vtxt_title);
    	
    	// The back button is hidden, yet bindListeners still gives it a click handler that returns
    	// to LINK_DEVICES_ADD_STEP2.
    	prevButton.setVisibility(View.INVISIBLE);
    	
    	this.stepBottomView = rootView.findViewById(R.id.easy_link_fabriq_step_btm);
    	
    	statusText.setText(SkinResourcesUtils.resolveString("CONNECTION SUCCESSFUL"));
    	hintText.setText(SkinResourcesUtils.resolveString("Choose a name for your speaker:"));
    	subHintText.setText(SkinResourcesUtils.resolveString("Or choose from the list below:"));
    	titleText.setText(SkinResourcesUtils.formatTitle(SkinResourcesUtils.resolveString("adddevice_setup")));
    	continueButton.setText(SkinResourcesUtils.resolveString("adddevice_Continue").toUpperCase());
    	
    	DeviceItem device = ((LinkDeviceAddActivity) getActivity()).getCurrentDevice();
    	
    	if (device != null)
    	{
    		// Falls back to the network SSID when the device has no name yet; if both are null,
    		// name.length() throws.
    		String name = StringUtils.isEmpty(device.name) ? device.ssidName : device.name;
    		nameEdit.setText(name);
    		nameEdit.setSelection(name.length());
        	selectedName = name;	
    	}
    	
    	
    	nameSuggestions = SkinResourcesUtils.getStringArray("devicemanage_devicerename_list_002");
    	nameAdapter = new FabriqDeviceNameAdapter(getActivity());
    	
    	// allNames starts with only the selected device's name, so the loop below can drop a
    	// suggestion that repeats it.
    	Set<String> allNames = new HashSet<String>(20);
    	Set<String> userNames = new TreeSet<String>();
    	
    	if (WAApplication.instance.selectedDevice != null)
    	{
    		userNames.add(WAApplication.instance.selectedDevice.name);
    		allNames.add(WAApplication.instance.selectedDevice.name);
    	}
    	
    	Vector<String> tempNames = new Vector<String>(20);
		tempNames.addAll(allNames);
		// A null comparator sorts in natural String order; with at most one element here, the call
		// changes nothing.
		Collections.sort(tempNames, null);
    	
    	List<String> systemNames = new ArrayList<String>();
    	
    	// Keeps each suggestion that differs from the device's own name; for example, with
    	// suggestions resolving to Kitchen, Bedroom and Office and a device named Kitchen,
    	// systemNames ends up Bedroom, Office.
    	for (int i = 0; i < nameSuggestions.length; i++)
    	{
    		boolean isPresent = false;
    		for (String name : allNames)
    		{
    			if (name.equals(SkinResourcesUtils.resolveString(nameSuggestions[i])))
    			{
    				isPresent = true;
    				break;
    			}
    		}
    		if (!isPresent)
    			systemNames.add(SkinResourcesUtils.resolveString(nameSuggestions[i]));
    	}
    	
    	Collections.sort(systemNames, new Comparator<String>()
		{
			@Override
			public int compare(String a, String b)
			{
				return a.compareTo(b);
			}
		});
    	
    	// The list shown is the device's own name first, then the remaining suggestions in
    	// alphabetical order, e.g. Kitchen, Bedroom, Office.
    	tempNames.addAll(systemNames);
    	
    	// Only after filtering are all suggestions added, so every name shown has an entry in the
    	// check-state map below.
    	for (int i = 0; i < nameSuggestions.length; i++)
    		allNames.add(SkinResourcesUtils.resolveString(nameSuggestions[i]));
    	
    	List<String> sortedNames = new ArrayList<String>();
    	Map<String, Boolean> states = new HashMap<String, Boolean>();
    	
    	// sortedNames holds at most the one selected-device name, because userNames only ever gets
    	// that single entry.
    	sortedNames.addAll(userNames);
    	
    	// Every name starts unchecked; the adapter's highlight comes from setSelectedName instead.
    	for (String s : allNames)
    		states.put(s, false);
    	
    	nameAdapter.setNames(tempNames);
    	nameAdapter.setCheckStates(states);
    	nameAdapter.setNameList(sortedNames);
    	nameAdapter.setSelectedName(nameEdit.getText().toString());
    	nameAdapter.setListener(nameSelectListener);
    	
    	nameList.setAdapter(nameAdapter);
	}

	@Override
	public void bindListeners()
	{
		nameEdit.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				FragFabriqEasyLinkConnectSuccess.this.nameHandler.sendEmptyMessage(10);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				
			}
			
			@Override
			public void afterTextChanged(Editable s)
			{
				
			}
		});
		
		
		prevButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DEVICES_ADD_STEP2, true);
			}
		});
		
		continueButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The name is read again from the edit box because the user may have typed after
				// picking from the list.
				selectedName = nameEdit.getText().toString();
				
	    		// isNameTaken ignores case, so a name differing only in case from another device's
	    		// still blocks the rename.
	    		if (isNameTaken(selectedName))
	    		{
	    			WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("Please Refresh,This Name Has Been Used"));
	    		}
	    		else
	    		{
	    			submitDeviceName(selectedName);
	    		}
			}
		});
	}
	
	private void saveDeviceName(String name, DeviceItem device)
	{
		// An empty name or a null device leaves both the remote alias and the group entries
		// untouched.
		if (!name.equals("") && device != null)
		{
			device.name = name;
			deviceAliasAction.updateAliasDevice(device.uuid, device);
			
			// Looks up the group by the selected device's name, and
			// WAApplication.instance.selectedDevice must be non-null here.
			List<DeviceItem> list = WASlaveListDeviceManager.getInstance().getDevicesByGroup(WAApplication.instance.selectedDevice.name);
			
			for (int i = 0; i < list.size(); i++)
			{
				DeviceItem item = list.get(i);
				item.routerAlias = name;
			}
		}
	}
	
	private void submitDeviceName(final String name)
	{
		// An empty or missing name just clears the field, and no request is sent.
		if (StringUtils.isEmpty(name))
			nameEdit.setText("");
		else
		{			
			final DeviceItem device = WAApplication.instance.selectedDevice;
			
			if (device == null)
				return;
			
			// The spinner is hidden in three ways: by a send callback, by the retry cap, or by the
			// 15-second timer below. The timer covers pendingSlave values that start no request at
			// all.
			WAApplication.instance.showLoading(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Please_wait"));
			
			Handler h = new Handler();
			
			h.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					WAApplication.instance.showLoading(getActivity(), false, null);
				}
			}, 15000);
			
			LogsUtil.log("SETUP-UI", "pendSlave: " + device.pendingSlave);
			
			// For a slave speaker, the name goes straight to it only while WiFi is connected.
			// Otherwise it goes through its router, and only when the slave is listed and the
			// router is known over UPnP; if not, nothing is sent.
			if (device.pendingSlave.equals("slave"))
			{
				if (!WAApplication.instance.wifiDisconnected)
				{
					sendNameDirect(device, name);
				}
				else if (WASlaveListDeviceManager.getInstance().getDevice(device.uuid) != null)
				{
					DeviceItem router = WAUpnpDeviceManager.getInstance().getDevice(device.router);
					
					if (router != null)
						sendNameViaSlave(router, device, name);
				}
			}
			else if (device.pendingSlave.equals("master"))
			{
				sendNameDirect(device, name);
			}
		}
	}
	
	/**
	 * Both send paths share this counter, and the check uses greater-than, so a run of failures
	 * makes four requests: counts 0, 1, 2 and 3 send, and count 4 gives up.
	 */
	private int retryCount = 0;
	private final int maxRetry = 3;
	
	private void sendNameViaSlave(final DeviceItem master, final DeviceItem slave, final String name)
	{
		// Once the cap is passed, setup still moves on to the Alexa step without renaming the
		// speaker.
		if (retryCount > maxRetry)
		{
			WAApplication.instance.showLoading(getActivity(), false, null);
			goToAlexaStep();
			return;
		}
		
		
		SlaveDeviceAction.setSlaveDeviceName(master, slave, name, new IOkHttpRequestCallback()
		{
			@Override
			public void onSuccess2(Object parsedObject)
			{
				WAApplication.instance.showLoading(getActivity(), false, null);
				goToAlexaStep();
				// The step change happens before the local save, so saveDeviceName runs while the
				// next step is already being shown.
				saveDeviceName(name, slave);
			}

			@Override
			public void onError2(Exception arg0)
			{
				++retryCount;
				sendNameViaSlave(master, slave, name);
			}
		});
	}
	
	private void sendNameDirect(final DeviceItem device, final String name)
	{
		// If the name is unchanged from the device's name or SSID, no request is sent and setup
		// moves straight on.
		if (name.equals(device.name) || name.equals(device.ssidName))
		{
			WAApplication.instance.showLoading(getActivity(), false, null);
			goToAlexaStep();
			return;
		}
		
		if (retryCount > maxRetry)
		{
			WAApplication.instance.showLoading(getActivity(), false, null);
			goToAlexaStep();
			return;
		}
		
		SlaveDeviceAction.setDeviceName(device, name, new IOkHttpRequestCallback()
		{
			@Override
			public void onSuccess2(Object parsedObject)
			{
				WAApplication.instance.showLoading(getActivity(), false, null);
				goToAlexaStep();
				saveDeviceName(name, device);
			}

			@Override
			public void onError2(Exception arg0)
			{
				++retryCount;
				sendNameDirect(device, name);
			}
		});
	}
	
	private void goToAlexaStep()
	{
		((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_ALEXA_1, true);
	}
	
	/**
	 * Returns true when any other device found over UPnP or in the slave list already uses the
	 * name, ignoring case; a null name or a missing current device returns false.
	 */
	public boolean isNameTaken(String s)
	{
		boolean flag = false;
		
		if (s == null)
		{
			return false;
		}
		else
		{
			List<DeviceItem> ilist = WAUpnpDeviceManager.getInstance().getAllDevices();
			DeviceItem item[] = WASlaveListDeviceManager.getInstance().getAllDevices().toArray(new DeviceItem[0]);
			DeviceItem device = ((LinkDeviceAddActivity) getActivity()).getCurrentDevice();
			
			if (device == null)
				return false;
			
			int i = 0;
			
			while (i < ilist.size()) 
			{
				
				try 
				{
					DeviceItem deviceitem = ilist.get(i);
					// The current device is skipped by uuid, so keeping its own name is allowed.
					// Any exception from an entry, such as a null uuid or name, is swallowed and
					// that entry is skipped.
					if (!deviceitem.uuid.equals(device.uuid))
					{
						if (deviceitem != null && deviceitem.name.length() > 0) 
						{
							boolean flag1 = s.equalsIgnoreCase(deviceitem.name);
							if (flag1) 
							{
								flag = true;
								break;
							}
						}
					}
				} 
				catch (Exception exception) 
				{
					
				}
				i++;
			}
			
			// The slave list is checked only when no UPnP device matched.
			if (!flag)
			{
				int j = 0;
				while (j < item.length) 
				{
					try 
					{
						DeviceItem deviceitem1 = item[j];
						if (!deviceitem1.uuid.equals(device.uuid))
						{
							if (deviceitem1 != null && deviceitem1.name.length() > 0) 
							{
								boolean flag2 = s.equalsIgnoreCase(deviceitem1.name);
								if (flag2) 
								{
									flag = true;
									break;
								}
							}
						}
					}
					catch (Exception exception1) 
					{
						
					}
					j++;
				}
			}
		}
		return flag;
	}
	
	public void refreshView()
	{
		applyStyles();
	}
	
	private void applyStyles()
	{
    	// Each skinned image falls back to a transparent background when the skin has no drawable
    	// under that key.
    	Drawable bk = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_setup_fabriq_005");
    	if (bk != null)
    		backgroundImage.setBackgroundDrawable(bk);
    	else
    		backgroundImage.setBackgroundColor(resources.getColor(R.color.transparent));
    	
    	Drawable sucessImg = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_fabriq_001");
    	if (sucessImg != null)
    		successImage.setImageDrawable(sucessImg);
    	else
    		successImage.setBackgroundColor(resources.getColor(R.color.transparent));
    	
    	Drawable lineIcon = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_addsucess_fabriq_002");
    	if (lineIcon != null)
    	{
    		Drawable tintedFgDrawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, lineIcon, R.color.gray);
    		if (tintedFgDrawable != null)
    			lineImage.setBackground(tintedFgDrawable);
    	}
    	else
    		lineImage.setBackgroundColor(resources.getColor(R.color.transparent));
    	
    	// The continue button's background is the stock button drawable, tinted with a state list
    	// from the global UI colours when one can be built.
    	Drawable origBackDrawable = SkinResourcesUtils.wrapDrawable(resources.getDrawable(R.drawable.alexa_button8));
    	ColorStateList sl = SkinResourcesUtils.createColorStateList(GlobalUIConfig.m, GlobalUIConfig.n);
    	if (sl != null)
    		origBackDrawable = SkinResourcesUtils.tintDrawableWithList(origBackDrawable, sl);
    	if (origBackDrawable != null)
    	{
    		if (continueButton != null)
    			continueButton.setBackgroundDrawable(origBackDrawable);
    	}
    	
    	Drawable leftArrowDrawable = WAApplication.instance.getResources().getDrawable(R.drawable.select_icon_menu_back);
    	if (leftArrowDrawable != null)
    	{
    		// setCompoundDrawables only draws a drawable that has bounds, so they are set to its
    		// minimum size first.
    		leftArrowDrawable.setBounds(0, 0, leftArrowDrawable.getMinimumWidth(), leftArrowDrawable.getMinimumHeight());
    		prevButton.setCompoundDrawables(leftArrowDrawable, null, null, null);
    	}
    	
    	stepBottomView.setBackgroundColor(GlobalUIConfig.i);
    	
    	// When this flag is set, the title loses the formatTitle styling from initViews and is
    	// shown in plain upper case.
    	if (AppConfig.b)
    	{
			statusText.setTextColor(GlobalUIConfig.g);
			titleText.setText(SkinResourcesUtils.resolveString("adddevice_setup").toUpperCase());
		}
	}
}
