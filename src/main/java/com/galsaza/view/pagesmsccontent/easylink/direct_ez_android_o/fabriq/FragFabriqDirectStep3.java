/*
 * Runs the Wi-Fi selection step of a direct device setup flow: it asks the current device for its
 * properties, then for the access points the device has scanned, and shows them in a filtered,
 * sorted list where the user picks one and types a password. Control runs from requestDeviceInfo
 * to propertyRequest, which records the device ssid and calls requestApList, then to
 * aplistRequest, which passes the results to showApList; both callbacks retry on error before
 * giving up. The main-looper handler ends the pull-to-refresh state on message 0 and closes the
 * waiting dialog on message 1, so the end of each branch of the chain sends both. The chosen
 * access point is kept in the static LinkDeviceAddActivity.selectedApScanItem, which the item
 * click, auto-selection and Continue paths share. Continue fills fields on the host activity and
 * swaps in FragFabriqDirectConnecting.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.adapter.ApScanAdapter;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalWifiPwd;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.SysVolumeHelper;
import com.galsaza.utils.WifiConnector;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.custom_view.RefreshLayout;
import com.galsaza.view.dlg.DlgWaitingNewWindow;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;

import config.GlobalUIConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Step fragment hosted by LinkDeviceAddActivity; connectToAp casts getActivity() to that type, so
 * hosting it anywhere else fails on Continue.
 */
public class FragFabriqDirectStep3 extends FragDirectLinkBase implements IInitView {
   private WifiConnector wifiConnector ;
   private View rootView;
   private Activity activity;

   private ImageView bgImage = null;
 
   /*
    * UI control
    */
   
   private EditText passwordInput = null;
   private Button continueButton = null;
   private TextView cancelText = null;
   TextView refreshText ;
   RelativeLayout bgLayout;
   
   /*
    * Saved WiFi password behavior
    */   
     
   private LocalWifiPwd savedWifiPwd;
   
   String currentName = "";
   TextView passwordHint, label;
   public RefreshLayout refreshLayout;
   private ListView apList;
   private ToggleButton pwdShower;
   
   private ApScanAdapter apAdapter;
   private String password;
   /**
    * Decoded ssid reported by the device, set by propertyRequest. While it is null, aplistRequest
    * does not rebuild the list, and selectCurrentDevice clears the selection instead of matching a
    * row.
    */
   private String deviceSsid;
   /**
    * The same ssid in the hex form the device reports; showApList uses it as the ssid of the
    * placeholder row it may insert.
    */
   private String deviceSsidHex;
   
   DeviceItem device = null;
   Resources resources = WAApplication.instance.getResources();
   /**
    * True from a pull-to-refresh until handler message 0 arrives; while it is set,
    * requestDeviceInfo does not show the waiting dialog, so the refresh spinner is the only
    * loading indicator.
    */
   private boolean refreshing = false;


   /**
    * Created in onCreate and re-created on demand in requestDeviceInfo; handler message 1
    * dismisses it only if it is showing, so extra close messages are harmless.
    */
   DlgWaitingNewWindow waitingDialog = null;
   /**
    * Password store written by Continue and read by selectCurrentDevice, both keyed by the hex
    * ssid held in ApScanItem.ssid; savedWifiPwd is keyed by the decoded ssid instead.
    */
   private LocalWifiPwd wifiPwdStore;
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       // ADJUST_PAN shifts the window instead of resizing it when the keyboard opens, so the list
       // layout keeps its size while the password is typed.
       getActivity().getWindow().setSoftInputMode(
               WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

       wifiPwdStore = new LocalWifiPwd(getActivity());
       
       waitingDialog = new DlgWaitingNewWindow(getActivity(), R.style.CustomDialog);
       waitingDialog.setLabelAndColor(SkinResourcesUtils.resolveString("adddevice_Loading____"), GlobalUIConfig.dialogTextColor);

   }
    
   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	   // The inflated view is kept across view re-creation, so the same widgets are bound again
	   // and their listeners are set again.
	   if ( rootView == null ) {
		   rootView = inflater.inflate(R.layout.frag_fabriq_direct_link_step3, null);
	   }
       activity = getActivity();
       // This call binds every widget and starts the first device request, so it must run before
       // initEvents and applySkin, which use those fields.
       loadProductList();
       initEvents();
       loadData();
       setupNavigation(rootView);
       return rootView;
   }
   
   @Override
   public void onResume() {
	   super.onResume();
	   // Drops every pending message and runnable on the handler. This includes a delayed refresh
	   // request and any queued message 0 or 1, so a resume can leave a spinner or dialog that
	   // nothing closes until the next request finishes.
	   if ( handler != null ) {
		   if ( getActivity() != null ) {
		       handler.removeCallbacksAndMessages(null);
		       handler.removeCallbacks(hideLoadingRunnable);
		   }
	   }
   }
   
   @Override
   public void onDestroyView() {
     super.onDestroyView();
     LogsUtil.logVerbose("DIRECT-LINK", " FragFabriqDirectStep3 onDestroyView");
   }

   public void loadProductList() {
       bgImage = (ImageView) rootView.findViewById(R.id.vimg1);
       refreshText = (TextView) rootView.findViewById(R.id.tv_refresh);
       bgLayout = (RelativeLayout) rootView.findViewById(R.id.relayout_bg);
       refreshLayout = (RefreshLayout) rootView.findViewById(R.id.swipe_layout);
       apList = (ListView) rootView.findViewById(R.id.vlist);
       passwordHint = (TextView) rootView.findViewById(R.id.password_hint);
       label = (TextView) rootView.findViewById(R.id.txt_lable1);
       // The step hides the base class's previous and next buttons and relies on its own Continue
       // and cancel controls.
       setPrevVisible(rootView, false);
       
       setNextVisible(rootView, false);
       setTitleText(rootView, SkinResourcesUtils.resolveString("SETUP"));

       passwordInput = (EditText) rootView.findViewById(R.id.input_password);

       continueButton = (Button) rootView.findViewById(R.id.setting_pwd);
       cancelText = (TextView) rootView.findViewById(R.id.vtxt_cancel);
       pwdShower = (ToggleButton) rootView.findViewById(R.id.pwd_shower);

       continueButton.setText(SkinResourcesUtils.resolveString("CONTINUE"));
       cancelText.setText(SkinResourcesUtils.resolveString("Cancel Setup"));

       passwordInput.setHint(SkinResourcesUtils.resolveString("Password"));

       passwordHint.setText(SkinResourcesUtils.resolveString("Please enter your password..."));
       label.setText(SkinResourcesUtils.resolveString("Select your wifi network."));
       // Starts the property, then access-point request chain, with the waiting dialog shown.
       requestDeviceInfo(true);
           
   }
   
   public void initEvents() {
       if ( refreshText != null ) {
           refreshText.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View v) {
                   requestDeviceInfo(true);
               }
           });
       }
       
       cancelText.setOnClickListener(new OnClickListener() {

           @Override
           public void onClick(View v) {
               returnToSearch();
           }
       });
       
       if (refreshLayout != null) {
           // A pull-to-refresh marks refreshing first, so the delayed request below runs without
           // the modal dialog. Handler message 0 clears the flag when the chain ends.
           refreshLayout.setOnRefreshListener(new OnRefreshListener() {

               @Override
               public void onRefresh() {
                   refreshing = true;
                   // The request runs 500 ms after the gesture. onResume cancels it if it is still
                   // pending.
                   handler.postDelayed(new Runnable() {
                       public void run() {
                           requestDeviceInfo(false);
                       }
                   }, 500);
               }
           });
       }
       
       apList.setOnItemClickListener(new OnItemClickListener() {
           @Override
           public void onItemClick(AdapterView<?> parent, View v, int position,
                   long id) {
               // Reads the row from the adapter's own list, so the position matches the sorted and
               // filtered order shown, not the raw scan order.
               LinkDeviceAddActivity.selectedApScanItem = ((ApScanAdapter) apList.getAdapter()).getItems().get(position);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fillSavedPassword();
                }
            });
           }
       });
       
       if ( continueButton != null ) {
           continueButton.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View v) {
                   // Android reports the connected SSID wrapped in double quotes, so the quotes
                   // are stripped before comparing with the stored name.
                   String currentSSID = WAApplication
                           .stripQuotes(WifiResultsUtil.getConnectionInfo().getSSID());

                   // Continuing needs the phone to be connected to the network named in
                   // LinkDeviceAddActivity.wifiSsid. Otherwise only a toast is shown and nothing
                   // is saved.
                   if (!LinkDeviceAddActivity.wifiSsid.equals(currentSSID)) {
                       String tips = SkinResourcesUtils
                               .resolveString("adddevice_Please_reconnect")
                               + " "
                               + LinkDeviceAddActivity.wifiSsid
                               + " "
                               + SkinResourcesUtils
                                       .resolveString("adddevice_to_continue_configure_process");
                       Toast.makeText(FragFabriqDirectStep3.this.getActivity(),
                               tips, Toast.LENGTH_LONG).show();
                   } else if (LinkDeviceAddActivity.selectedApScanItem!=null){
                       String password = "";
                       Editable t = passwordInput.getText();
                       if (t != null) {
                           password = t.toString();
                       }
                       
                       if(LinkDeviceAddActivity.selectedApScanItem!=null)
                       wifiPwdStore.savePassword(LinkDeviceAddActivity.selectedApScanItem.ssid, password);
                       
                       connectToAp(LinkDeviceAddActivity.selectedApScanItem, activity);
                       
                   }
               }
           });
       }
       
       
       if ( pwdShower != null ) {
           pwdShower.setOnCheckedChangeListener(new OnCheckedChangeListener() {
               @Override
               public void onCheckedChanged(CompoundButton button, boolean checked) {
                   hideKeyboard();
                   // Toggling switches between visible and masked password input without clearing
                   // the typed text.
                   if(checked)
                   {
                       passwordInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                   }else
                   {
                       passwordInput.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
                   }
                   passwordInput.requestFocus();
                   // Changing the input type can move the cursor, so it is put back at the end of
                   // the current text.
                   passwordInput.setSelection(passwordInput.getText().toString().length());
               }
           });
       }
   }
   
   private void fillSavedPassword() {
       ApScanItem item = LinkDeviceAddActivity.selectedApScanItem;
       // Any encryption value other than exactly "NONE" counts as secured, including the empty
       // string that showApList gives its placeholder row.
       boolean secured = (item.encryption.equals("NONE") ) ? false : true;
       if (secured) {
           // Scan items hold the ssid in hex, while savedWifiPwd is keyed by the decoded name, so
           // the ssid is converted before the lookup.
           String ssid = ByteIntConverter.hexToString(item.ssid);
           String password = savedWifiPwd.getPassword(ssid);
           if (password == null) {
               password = "" ;
           }

           // With no stored password the field is cleared rather than keeping text typed for a
           // previously selected network.
           FontUtil.setTextWithStyle(passwordInput, password, 0);

       }else{
           FontUtil.setTextWithStyle(passwordInput, "", 0);

       }
   }

   public void loadData() {
       // The device is read from the application here, but the request methods read
       // WAApplication.instance.currentDevice again on each call.
       device = WAApplication.instance.currentDevice;
       applySkin();
       savedWifiPwd = new LocalWifiPwd(this.getActivity());
       wifiConnector = new WifiConnector(getActivity());  
       // Routes the hardware volume keys to the music stream while this step is active.
       SysVolumeHelper.useMusicVolumeStream(getActivity());
   }
   
   public void applySkin(){
	   // Does nothing until the view has been inflated, because every widget it styles comes from
	   // rootView.
	   if ( rootView != null ) {
		   passwordInput.setTextColor(GlobalUIConfig.textColor);
		   setStepBackground(rootView, new ColorDrawable(GlobalUIConfig.backgroundColor));
		   setTitleColor(rootView, GlobalUIConfig.titleColor);

	       Drawable d = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_setup_fabriq_3of4");
	       // A skin without the step illustration gets a transparent background on the image view
	       // instead of an empty drawable.
	       if ( d != null ) {
	    	   bgImage.setImageDrawable(d);
	       } else {
	    	   bgImage.setBackgroundColor(resources.getColor(R.color.transparent));
	       }
	   }
   }

	protected void hideKeyboard() {
		InputMethodManager localInputMethodManager = (InputMethodManager) getActivity().getSystemService(
				Activity.INPUT_METHOD_SERVICE);
		if ((localInputMethodManager != null)
				& localInputMethodManager.isActive()) {
			localInputMethodManager.hideSoftInputFromWindow(
					passwordInput.getWindowToken(), 2);
		}
	}
  
    private void connectToAp(ApScanItem item, Activity activity) {
        // Same secured rule as fillSavedPassword: only "NONE" skips the password path.
        boolean secured  = item.encryption.equals("NONE") ? false : true;
        currentName = WAApplication.instance.currentDevice.uuid;
        
        if (secured) {
            String ssid = ByteIntConverter.hexToString(item.ssid);
            String old_password = savedWifiPwd.getPassword(ssid);
            if(old_password == null) {
            }
                  
            Editable t = passwordInput.getText();
            if (t != null) {
                password = t.toString();
                // A password shorter than 5 characters shows a toast and stays on this step; for
                // example, "abcd" has length 4 and is rejected, while "abcde" passes.
                if (password == null || password.length() <= 0 || password.length() < 5) {
                    WAApplication.instance.showToast(activity, true, SkinResourcesUtils.resolveString("adddevice_Password_length_needs_to_be_at_least_5_characters"));
                } else {
                    // A valid password is also stored under the decoded ssid, in addition to the
                    // hex-keyed copy saved by the Continue handler.
                    savedWifiPwd.savePassword(ssid, password);
                    // wifiKey takes the name of currentDevice, or of selectedDevice when there is
                    // no current device; wifiName is then given the typed password.
                    if(WAApplication.instance.currentDevice != null){
                    	((LinkDeviceAddActivity) this.getActivity()).wifiKey = WAApplication.instance.currentDevice.name;
                    }else{
                    	((LinkDeviceAddActivity) this.getActivity()).wifiKey = WAApplication.instance.selectedDevice.name;
                    }
                    ((LinkDeviceAddActivity) this.getActivity()).wifiName = this.password;
                    FragFabriqDirectConnecting connFrag = new FragFabriqDirectConnecting();
                    ((LinkDeviceAddActivity) this.getActivity()).replaceFragment(connFrag, true);
                }
            }
        } else {
           // An open network skips the password check and does not set wifiName before moving to
           // the connecting step.
           if(WAApplication.instance.currentDevice != null){
               ((LinkDeviceAddActivity) this.getActivity()).wifiKey = WAApplication.instance.currentDevice.name;
           }else{
               ((LinkDeviceAddActivity) this.getActivity()).wifiKey = WAApplication.instance.selectedDevice.name;
           }
            FragFabriqDirectConnecting connFrag = new FragFabriqDirectConnecting();
            ((LinkDeviceAddActivity) this.getActivity()).replaceFragment(connFrag, true);
        }
        
    }
  
    private void requestDeviceInfo(boolean isShowLoading) {
    	// The dialog is shown only for explicit requests outside a pull-to-refresh; onStepEnter
    	// and the refresh gesture pass false.
    	if ( !refreshing && isShowLoading ) {
	        if (waitingDialog == null) {
	            waitingDialog = new DlgWaitingNewWindow(getActivity(), R.style.CustomDialog);
	            waitingDialog.setLabelAndColor(SkinResourcesUtils.resolveString("adddevice_Loading____"), GlobalUIConfig.dialogTextColor);
	        }
	        waitingDialog.show();
    	}
        
	    // With no current device there is nothing to query, so only close message 1 is sent and
	    // the list is left unchanged.
	    if (WAApplication.instance.currentDevice == null) {
	        handler.sendEmptyMessage(1);
	    } else {
	        DeviceSettingAction.getDevicePropertyEx(WAApplication.instance.currentDevice, propertyRequest);
	    }
    }
    
    private void requestApList() {
        DeviceSettingAction.getApList( WAApplication.instance.currentDevice, aplistRequest);
    }
    
    /**
     * True enables Continue, shows the list area and hides the refresh link. False reverses all
     * three, which is how the failure paths offer a manual retry.
     */
    private void setLoadingState(boolean loadingState) {
        continueButton.setEnabled(loadingState);
        bgLayout.setVisibility(loadingState ? View.VISIBLE : View.INVISIBLE);
        refreshText.setVisibility(loadingState ? View.INVISIBLE : View.VISIBLE);
    }

    private void showApList(final String ssid, final List<ApScanItem> scanResults) {
        // Ends any pull-to-refresh before the list is rebuilt in the posted runnable.
        handler.sendEmptyMessage(0);
    	handler.post(new Runnable() {
			@Override
			public void run() {
		        setLoadingState(true);
	            apAdapter = new ApScanAdapter(getActivity());
	            boolean ssidInScanResult = false;
	            // Checks whether any scanned access point decodes to the device's own ssid.
	            for (int i = 0; i < scanResults.size(); i++) {
	                ApScanItem ap = scanResults.get(i);
	                String apSsid = ByteIntConverter.hexToString(ap.ssid);
	                if (ssid.equals(apSsid)) {
	                    ssidInScanResult = true;
	                    break;
	                }
	            }
	            
	            // the device's own network is listed first when the scan missed it
	            if (ssidInScanResult == false && ssid != null && ssid.length() > 0) {
	                ApScanItem newApItem = new ApScanItem();
	                newApItem.ssid = deviceSsidHex;
	                newApItem.bssid = "00:00:00:00:00:01";
	                newApItem.rssi = 100;
	                newApItem.channel = 1;
	                newApItem.auth = "OPEN";
	                newApItem.encryption = "";
	                scanResults.add(0, newApItem);
	            }
	            
	            // Keeps only rows with a non-empty bssid that starts with none of the listed
	            // prefixes; each prefix is matched both with and without its leading zero, because
	            // bssids may arrive without the zero.
	            List<ApScanItem> listFiltered = new ArrayList<ApScanItem>();
	            for (int i = 0; i < scanResults.size(); i++) {
	                ApScanItem ap = scanResults.get(i);
	                String apSsid = ByteIntConverter.hexToString(scanResults.get(i).ssid);
	                String bssid = scanResults.get(i).bssid;
	                if (! StringUtils.isEmpty(bssid) && (!bssid.startsWith("00:22:6c") && !bssid.startsWith("00:25:92") && !bssid.startsWith("0:22:6c") && !bssid.startsWith("0:25:92"))) {
	                    listFiltered.add(ap);
	                }
	            }
	            
	            // sort by signal strength, then by ssid
	            ApScanItem []apSortArray = listFiltered.toArray(new ApScanItem[0]);
	            // Swap sort in place: for each slot i, every later entry with a higher rssi, or an
	            // equal rssi and a greater hex ssid, is swapped in. For example, rssi values 40,
	            // 70, 55 end as 70, 55, 40, and the placeholder row with rssi 100 sorts ahead of
	            // real scan results.
	            for (int i = 0; i < apSortArray.length; i++) {
	                for (int j = i; j  <= apSortArray.length -1; j++) {
	                    if (apSortArray[i].rssi < apSortArray[j].rssi) {
	                        ApScanItem s = apSortArray[i];
	                        apSortArray[i] = apSortArray[j];
	                        apSortArray[j] = s;
	                    } else if (apSortArray[i].rssi == apSortArray[j].rssi) {
	                        if (apSortArray[i].ssid.compareTo(apSortArray[j].ssid) < 0) {
	                            ApScanItem s = apSortArray[j];
	                            apSortArray[j] = apSortArray[i];
	                            apSortArray[i] = s;
	                        }
	                    }
	                }
	            }
	            // The adapter marks the device's ssid so its row can show as selected.
	            apAdapter.setItems(Arrays.asList(apSortArray));
	            apAdapter.setSelectedSsid(ssid);
	            
	            ((Activity)apList.getContext()).runOnUiThread(new Runnable() {
	                @Override
	                public void run() {
	                    apList.setAdapter(apAdapter);
	                    selectCurrentDevice();
	                }
	            });
	            
	            // close waiting dialog
	            handler.sendEmptyMessage(1);
			}
    	});
    }
    
    /**
     * Walks every row and compares each one; if several rows match, the last match stays selected.
     */
    private void selectCurrentDevice() {
        ApScanAdapter adapter = (ApScanAdapter) apList.getAdapter();
        List<ApScanItem> emAps = adapter.getItems();
        for (ApScanItem ap : emAps) {
            String ssid = ByteIntConverter.hexToString(ap.ssid);
            if (deviceSsid != null) {
                // deviceSsid is already decoded, and both sides are normalized before
                // comparing. A match selects the row, scrolls to it keeping the first row's
                // current top offset, and fills any stored password.
                if (WAApplication.stripQuotes(deviceSsid).equals(WAApplication.stripQuotes(ssid))) {
                    LinkDeviceAddActivity.selectedApScanItem  = ap;
                    int position = emAps.indexOf(ap);
                    // The top offset of the first visible child is kept, so scrolling to the match
                    // does not jump the list by a partial row; with no children the offset is 0.
                    View cellView = apList.getChildAt(0);
                    int offset = ((cellView == null) ? 0 : cellView.getTop());
                    apList.setItemChecked(position, true);
                    apList.setSelectionFromTop(position, offset);
                    
                    if (LinkDeviceAddActivity.selectedApScanItem != null) {
                        // Uses the hex-keyed store, so only passwords saved through the Continue
                        // button fill in here.
                        String password = wifiPwdStore.getPassword(LinkDeviceAddActivity.selectedApScanItem.ssid);
                        if (password != null && passwordInput != null) {
                        	FontUtil.setTextWithStyle(passwordInput, password, 0);
                        }
                    }
                }
            } else {
                // With no known device ssid, any earlier selection is dropped, and Continue then
                // does nothing because it needs a selected item.
                LinkDeviceAddActivity.selectedApScanItem = null;
            }
        }
    }
    
    /**
     * Handles the access-point list reply; count tracks consecutive failures and is reset on any
     * success.
     */
    DeviceSettingAction.IDeviceAplistRequest aplistRequest = new DeviceSettingAction.IDeviceAplistRequest() {
		private int count = 0;

		@Override
		public void onApListLoaded(String response, List<ApScanItem> scanList) {
			count = 0;
			if (handler == null && getActivity() == null) return;
			
			LogsUtil.logVerbose("DIRECT-LINK", " FragFabriqDirectStep3  requestDeviceAplist onSuccess aplist.size:" + (scanList==null?0:scanList.size()));
			// An empty or null list, or an unknown device ssid, leaves the current list as it is,
			// but ends the refresh state and closes the dialog.
			if(scanList != null && scanList.size() > 0 && deviceSsid != null) {
				// A non-empty list rebuilds the adapter; an empty or null list only ends the
				// loading states.
				showApList(deviceSsid, scanList);
			} else {
				handler.sendEmptyMessage(0);
				handler.sendEmptyMessage(1);
			}
		}

		@Override
		public void onApListError(Throwable error) {
			if (handler == null && getActivity() == null) return;
			
            // Count values 0 through 3 each allow another try, so one failed call is followed by
            // up to four retries before the fallback runs.
            if (count <= 3) {
                count ++;
                DeviceSettingAction.getApList(WAApplication.instance.currentDevice, this);
			} 
            else 
            {
                LogsUtil.logVerbose("DIRECT-LINK", " FragFabriqDirectStep3  requestDeviceAplist onFailed > 3");
				// After retries run out the list area is hidden and the refresh link shown, so the
				// user can restart the chain by hand.
				handler.post(new Runnable() {
					@Override
					public void run() {
						setLoadingState(false);
				        handler.sendEmptyMessage(0);
				        handler.sendEmptyMessage(1);
					}
				});
            }
        }
    };
    
    /**
     * Handles the device property reply; success stores the device ssid in both forms and moves on
     * to the access-point request.
     */
    DeviceSettingAction.IDevicePropertyRequest propertyRequest = new DeviceSettingAction.IDevicePropertyRequest() {
        private int count = 0;
        
        @Override
        public void onDevicePropertyLoaded(String response, DeviceProperty property) {
            count = 0;
            // The device reports the ssid in hex; the decoded form is compared with decoded scan
            // rows, and the hex form goes into the placeholder row.
            String temp = ByteIntConverter.hexToString(property.ssid);
            deviceSsid = temp;
            deviceSsidHex = property.ssid;

            LogsUtil.logVerbose("DIRECT-LINK", " FragFabriqDirectStep3  requestDeviceProperty onSuccess: " + deviceSsid);
            requestApList();
        }

        @Override
        public void onDevicePropertyError(Throwable error) {
            if (handler == null && getActivity() == null) return;
    		// Same retry rule as the access-point callback: up to four retries, then both loading
    		// states are ended and the list area is hidden.
    		if (count <= 3) {
    			count++;
    	        DeviceSettingAction.getDevicePropertyEx(WAApplication.instance.currentDevice, this);
    		} else {
                LogsUtil.logVerbose("DIRECT-LINK", " FragFabriqDirectStep3  requestDeviceProperty onFailed > 3");
    			handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(0);
                        handler.sendEmptyMessage(1);
                        setLoadingState(false);
                    }
                });
    		}
        }
    };

	@Override
    public void onPrevious() {
    	super.onPrevious();
    }

    @Override
    public void onNext() {
        super.onNext();
    }
    
    /**
     * Hides the application-wide loading indicator; onResume removes it from the handler queue.
     */
    Runnable hideLoadingRunnable = new Runnable() {
		
		@Override
		public void run() {
			WAApplication.instance.showLoading(getActivity(), false, null);
		}
	};
	
	@Override
	public void onStepEnter() {
		LogsUtil.logVerbose("DIRECT-LINK", " FragFabriqDirectStep3  wifiContented...");
		// A disconnected Wi-Fi flag only logs; otherwise the chain restarts without the modal
		// dialog.
		if ( WAApplication.instance.wifiDisconnected ) {
			LogsUtil.logVerbose("DIRECT-LINK", " FragFabriqDirectStep3  is not wiimu wifi");
		} else {
			LogsUtil.logVerbose("DIRECT-LINK", " FragFabriqDirectStep3  is wiimu wifi");
			requestDeviceInfo(false);
		}
	}

	@Override
	public void onStepExit() {
		LogsUtil.logVerbose("DIRECT-LINK", " FragFabriqDirectStep3  wifiDiscontented...");
	}

	/**
	 * Bound to the main looper so its messages can touch views whichever thread the request
	 * callbacks run on. Message 0 ends the refresh state and message 1 closes the waiting dialog;
	 * other codes are ignored.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		
    		switch (msg.what) {
    		case 0:
    			refreshing = false;
    			if (refreshLayout != null) { 
    				refreshLayout.setRefreshing(false);
    			}
    			break;
    		case 1:
    	        if (waitingDialog != null && waitingDialog.isShowing()) {
    	            waitingDialog.dismiss();
    	        }
    			break;
    		}
    	}
    };
    
}
