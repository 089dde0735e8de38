/*
 * Setup screen where the user enters a zip code that the speaker uses for weather. onCreateView
 * reads the selected device and the hosting activity's intent, then wires views and listeners.
 * onActivityCreated asks the speaker for its stored zip and puts it in the field. The complete
 * button sends the typed zip to the speaker; on an "ok" status it either activates the device and
 * finishes, or only confirms. Which of these happens depends on whether the intent carries a
 * "zipcode" extra, which also swaps the skip button for a back button.
 */
package com.galsaza.view.pagesmsccontent.easylink;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAActivityManager;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.model.rightfrag_obervable.MenuRightFragInstaller;
import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.DlnaServiceProviderPool;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpResponseItem;
import com.galsaza.view.pagesmsccontent.FragMenuContentCT;
import com.galsaza.view.pagesmsccontent.FragTabUtils;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.amazon.DataInfo;
import com.galsaza.view.pagesmsccontent.amazon.FragAmazonAlexaReadyInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class FragEasySpeakerEnterZip extends FragEasySpeakerBase implements IInitView {
	private Button completeButton;
	private Button skipButton;
	private Button prevButton;
	
	private EditText zipEdit;
	private String zipCode;
	/**
	 * Set from WAApplication.instance.selectedDevice in each onCreateView; it is used for both the
	 * weather query and the weather update.
	 */
	private DeviceItem device; 
	private Intent intent;
	private JSONObject jsonResult;
	
	/**
	 * Used as a JSON key in the speaker's reply and as an intent extra name; the presence of that
	 * extra marks re-entry from settings rather than first-time setup.
	 */
	private final String zipCodeKey = "zipcode";
	private final String statusKey = "status";
	private final String unknownCommandMessage = "unknown command";
	
	TextView label;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
    	if (rootView == null) {
    		rootView = inflater.inflate(R.layout.frag_easy_speaker_enterzip, null);
        }
    	
    	// These must be set before initViews, because initViews reads intent.hasExtra to decide
    	// which buttons to show.
    	device = WAApplication.instance.selectedDevice;
    	intent = getActivity().getIntent();
    	
    	initViews();
    	bindListeners();
    	initData();
        return rootView;
    }
    
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {    	
    	super.onActivityCreated(savedInstanceState);
    	// Runs after onCreateView, so zipEdit exists before the async callback writes to it.
    	fetchZipCode();
	}

	// Gets the current zip code from the speaker, and shows it in the edittext
    private void fetchZipCode() {
    	if (device != null) {
    		DeviceSettingAction.getWeatherInfo(device, new IOkHttpRequestCallback() {
            	@Override
        		public void onSuccess2(Object o) {
        			super.onSuccess2(o);
        			if (o == null) {
        				onError2(new Exception("error"));
        				return;
        			}   			
        			OkHttpResponseItem res = (OkHttpResponseItem) o;
        			if (res == null) {
        				onError2(new Exception("error"));
        				return;
        			}
        			
        			// An "unknown command" reply means the speaker has no weather support; the
        			// field is then left as the user typed it.
        			boolean hasError = res.body.equals(unknownCommandMessage);     			
        			if (!hasError) {
        				String zipCodeFromSpeaker = parseJsonField(res.body, zipCodeKey);
        				// A missing, unparsable or blank zip leaves the field untouched instead of
        				// clearing it.
        				if (zipCodeFromSpeaker != null && (!zipCodeFromSpeaker.trim().equals("")))
        					zipEdit.setText(zipCodeFromSpeaker);
        			}      			
        		}

    	     	@Override
	         	public void onError2(Exception e) {		
        			super.onError2(e);
        		}
    	    });
    	}    		
    }
    
    public void initViews() {
    	zipEdit = (EditText) rootView.findViewById(R.id.enterzip_edit);
    	completeButton = (Button) rootView.findViewById(R.id.enterzip_btn);
    	skipButton = (Button) rootView.findViewById(R.id.skip_btn);    	
    	
    	prevButton = (Button) rootView.findViewById(R.id.veasy_link_prev);
    	label = (TextView) rootView.findViewById(R.id.vtxt_label1);
    	if (label != null) {
            label.setText(SkinResourcesUtils
                    .resolveString("ENTER ZIP FOR WEATHER UPDATES"));
        }
    	    	
    	completeButton.setText(SkinResourcesUtils.resolveString("COMPLETE SETUP"));
        skipButton.setText(SkinResourcesUtils.resolveString("SKIP"));
        
        // Hide/show buttons
        if (intent.hasExtra(zipCodeKey)) {
        	prevButton.setVisibility(View.VISIBLE);
        	skipButton.setVisibility(View.GONE);
    	}
    	
    	// The complete button starts enabled only when the field already has text.
    	zipCode = zipEdit.getText().toString();
    	if (zipCode.equals("") || zipCode == null) {		
        	completeButton.setEnabled(false);
        } else {
        	completeButton.setEnabled(true);		
        }       
    }
    
    public void bindListeners() {
    	// In charge of listening to edittext changes. We will enable the complete setup button when
    	// there is a value in the edittext field.
    	zipEdit.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) {
		    }

		    public void beforeTextChanged(CharSequence s, int start,
		        int count, int after) {
		    }

		    public void onTextChanged(CharSequence s, int start,
		        int before, int count) {
		    	// Any edit re-evaluates the button: an empty field disables it and any other text
		    	// enables it. This includes the setText("") calls in showSetResult.
		    	zipCode = zipEdit.getText().toString();
		    	if (zipCode.equals("") && zipCode != null) {		
		    		completeButton.setEnabled(false);
		        } else {
		        	completeButton.setEnabled(true);		
		        }       	
		    }
		});
    	
    	// In charge of setting the weather location to the edittext value
    	completeButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {	
				zipCode = zipEdit.getText().toString();
				// The request is sent only for non-empty text. The field is sent as typed, with no
				// format check.
				if ((zipCode != null) && (!zipCode.equals(""))) {
					DeviceSettingAction.setWeatherLocation(device, zipCode, new IOkHttpRequestCallback() {

		            	@Override
	            		public void onSuccess2(Object o) {
	            			super.onSuccess2(o);
	            			if (o == null) {
	            				onError2(new Exception("error"));
	            				return;
	            			}
	            			
	            			OkHttpResponseItem res = (OkHttpResponseItem) o;
	            			if (res == null) {
	            				onError2(new Exception("error"));
	            				return;
	            			}
	            			
	            			// Three outcomes are possible. "unknown command" means failure. A JSON
	            			// status of exactly "ok" means success. Anything else means failure,
	            			// including an unparsable body, for which parseJsonField returns null.
	            			// For example, {"status":"fail"} leads to showSetResult(true).
	            			boolean hasError = res.body.equals(unknownCommandMessage);
	            			if (hasError) {
	            				showSetResult(true);
	            			} else {
	            				String status = parseJsonField(res.body, statusKey);
	            				if ("ok".equals(status)) {
	            					showSetResult(false);
	            				} else {
	            					showSetResult(true);
	            				}
	            			}       			
	            		}
	
		    	     	@Override
			         	public void onError2(Exception e) {		
	            			super.onError2(e);
	            		}
	        	    });				
				}  			
			}
		});
    	
    	
    	skipButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Skipping activates the device without sending any zip. With the "zipcode" extra
				// the button is hidden, and onDeviceChosen would do nothing anyway.
				onDeviceChosen(device);
			}
		});
    	prevButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Back just closes the activity and returns to whatever started it.
				getActivity().finish();
			}
		});
    }

    public void initData() {
    }
    
    /**
     * Returns null when the body is not a JSON object or lacks the field, and logs the stack
     * trace. Android's JSONObject.getString coerces non-string values, so {"zipcode":12345} yields
     * "12345". The parsed object is also kept in jsonResult.
     */
    private String parseJsonField(String jsonString, String field) {    	
    	String fieldResult = null;
		try {
			jsonResult = new JSONObject(jsonString);
			fieldResult = jsonResult.getString(field);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
    	return fieldResult;
    }
    
    private void onDeviceChosen(DeviceItem deviceChosen) {
		// Returns without doing anything for a null device or an empty uuid. In the settings flow
		// (extra present) it also does nothing, so success there only shows a toast.
		if(deviceChosen==null || StringUtils.isEmpty(deviceChosen.deviceProperty.uuid)){
			return;
		}	
		// Activation can return early without a music activity or a DLNA provider, but the
		// activity is finished regardless.
		if(!intent.hasExtra(zipCodeKey)){
			activateDevice(deviceChosen);
			getActivity().finish();
		}
	}
    
    /**
     * Both branches clear the field, which through the TextWatcher disables the complete button
     * until new text is typed.
     */
    private void showSetResult(boolean isError) {
    	if (isError) {
        	WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Set_fail"));
        	zipEdit.setText("");
        } else {
      	  	WAApplication.instance.showToast(getActivity(), true, SkinResourcesUtils.resolveString("adddevice_Successfully_Set"));
      	  	zipEdit.setText("");
      	  	onDeviceChosen(device);
        }
    }
    
	private void activateDevice(final DeviceItem deviceChosen) {
		// Activation needs the main music activity and a DLNA provider for the device's uuid. If
		// either is missing it stops before changing any global state.
		final	MusicContentPagersActivity activity=WAActivityManager.getInstance().findMusicContentActivity();
		if(activity==null){
			return;
		}
		
		DlnaServiceProvider provider=DlnaServiceProviderPool.getInstance().getProvider(deviceChosen.uuid);
		if(provider==null){
			return;
		}
		// Makes the chosen device the app-wide current device, key and DLNA provider, which later
		// screens read.
		WAApplication.instance.setDlnaServiceProvider(provider);
		WAApplication.instance.currentDevice=deviceChosen;
		WAApplication.instance.deviceKey=deviceChosen.uuid;
		
		MenuSlideInstaller.getInstance().setUuid(deviceChosen.uuid);
		MenuSlideInstaller.getInstance().setInternetChanged(false);
		FragMenuContentCT.setFooterVisible(true);
		// The back stack is cleared so the setup pages cannot be returned to once the Alexa-ready
		// page is shown.
		activity.clearBackStack();	
		
		
		FragAmazonAlexaReadyInfo vReadyInfo=new FragAmazonAlexaReadyInfo();
		
		
		DataInfo data=new DataInfo();
		data.deviceItem=WAApplication.instance.currentDevice;
		// The DataInfo type carries the container id that the fragment is placed into.
		data.type=R.id.vfrag;
		vReadyInfo.setDeviceInfo(data);
		
		
		FragTabUtils.replaceFragment(activity, R.id.vfrag, vReadyInfo, false);
		activity.showCenterPage(true);
		activity.showMenuPageAnimated(false);
		
		refreshPlayerAfterSetup(deviceChosen);
		
	}	
	
	private void refreshPlayerAfterSetup(DeviceItem deviceChosen) {
		final MusicContentPagersActivity activity=WAActivityManager.getInstance().findMusicContentActivity();
		new Thread(new Runnable() {
	         @Override
			public void run() {
	             // Only this short-lived thread is lowered in priority. The posted runnables run
	             // on the handler's own thread.
	             Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);  
	             handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						// Receivers must match these action strings exactly, including the
						// trailing spaces in the last two.
						activity.sendBroadcast(new Intent("play status update"));
		  		        activity.sendBroadcast(new Intent("album info update "));
		  		        activity.sendBroadcast(new Intent("album cover update "));
					}
				}, 10);
	            
	            
	             // Runs 180 ms after posting, later than the 10 ms broadcasts, so the
	             // device-status refresh follows the player updates.
	             handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						MenuRightFragInstaller.getInstance().notifyDeviceStatusUpdate();
					}
				}, 180);
	          
	         
	             // activateDevice cleared this flag just before, so the placeholder update is sent
	             // only if something sets it again in between.
	             if(MenuSlideInstaller.getInstance().isInternetChanged()){
	            	 MenuSlideInstaller.getInstance().sendPlaceholderUpdate();
	            	 
	             }
	           

	         }
	     }).start();
	 }
	
}
