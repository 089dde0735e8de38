/*
 * Runs the Wi-Fi provisioning page of the add-device flow. It shows the connected network and its
 * stored password, then hands that password to an EasylinkConnector while a UPnP search with the
 * EASYLINK header runs and a one-second progress timer ticks. Device-online reports reach update,
 * because the fragment observes the shared AndroidEzlinkHandler. The first such report stops
 * provisioning and either opens the status page or polls WAUpnpDeviceManager until the device
 * appears at the reported IP. Timeouts, cancel and back each stop the connector and move
 * LinkDeviceAddActivity to another step. The flags paused, cancelled and deviceOnline are read on
 * timer and worker threads as well as the UI thread.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.newui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bravevan.library.smartlinkver2.EasylinkConnector;
import com.bravevan.library.smartlinkver2.IMuzoEzlinkCallback;
import com.bravevan.library.smartlinkver2.IProvisionCallback;
import com.bravevan.library.smartlinkver2.NotifyType;
import com.bravevan.library.smartlinkver2.matcheasylink.bc18983.ProductType;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.ezlink.EzlinkStopHttpProxy;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.db.LocalWifiPwd;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.ScreenUtil;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.custom_view.RaceLamp;
import com.galsaza.view.pagesmsccontent.easylink.CONSTANTS;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity.STEPLINK;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkStatusOrSuccess;

import config.AppConfig;
import config.GlobalConstant;
import config.GlobalUIConfig;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.teleal.cling.android.AndroidEzlinkHandler;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.message.header.EASYLINKHeader;

public class FragEasyLinkNewConfig extends FragEasyLinkBackBase implements IInitView, Observer {
	private View rootView = null;
	private ImageView statusIcon;
	private ImageView wifiIcon = null;
	TextView tip2Text, tip3Text, tip5Text, tip3GgmmText;
	Button cancelButton;
	private TextView wifiNameText = null;
	private TextView warningText = null;
	private TextView connectButton = null;
	private TextView wpsText, retryText;
	private EditText pwdEdit = null;
	private ToggleButton pwdShower = null;
	private AnimationDrawable connectAnimation = null;
	private IntentFilter wifiFilter;
	/**
	 * Seconds counted by the progress timer that startConnect schedules; it is reset to 0 at the
	 * start of every connect.
	 */
	float elapsedCount = 0;
	private final float maxCount = 60;
	/**
	 * The field is static, so a connector left running by an earlier instance of this page is
	 * stopped in initViews before a new one is built.
	 */
	public static EasylinkConnector connector = null;

	/**
	 * Set by onPause and read on the ssdp timer thread, which then stops provisioning again;
	 * startConnect clears it.
	 */
	private boolean paused = false;
	private String ssid = null;
	private LocalWifiPwd wifiPwdStore = null;
	/**
	 * Once true, the device-found, retry and success paths all return early, so no step change
	 * happens after the user has left the flow.
	 */
	private boolean cancelled = false;
	Handler uiHandler = new Handler();
	private ProgressBar progressBar;
	private TextView progressText;
	/**
	 * Records the last outcome that resultHandler showed: true after success, false after failure.
	 */
	private boolean linkActive = true;
	/**
	 * Polls for the device after it reported its IP; it is cancelled on a match, on timeout or in
	 * onDestroy.
	 */
	private Timer retryTimer = null;
	Timer uiTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only WIFI_STATE_CHANGED is watched, so moving to another network without turning Wi-Fi
		// off and on does not refresh the shown name.
		wifiFilter = new IntentFilter();
		wifiFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		// Passwords are keyed by the raw SSID. They are read whenever a network is shown and
		// written by startConnect.
		wifiPwdStore = new LocalWifiPwd(getActivity());
	}

	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent i) {
			if (i != null && c != null) {
				// A missing extra yields 0, which equals WIFI_STATE_DISABLING, so it falls into a
				// case that does nothing.
				int wifi_state = i.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
				switch (wifi_state) {
					// With Wi-Fi off there is no network to provision, so connecting is blocked
					// until Wi-Fi comes back.
					case WifiManager.WIFI_STATE_DISABLED:
						if (connectButton.isEnabled())
							connectButton.setEnabled(false);
						break;
					case WifiManager.WIFI_STATE_ENABLING:
						break;
					case WifiManager.WIFI_STATE_UNKNOWN:
						break;
					case WifiManager.WIFI_STATE_ENABLED:
						if (!connectButton.isEnabled())
							connectButton.setEnabled(true);
						// Refreshes the page for the network now connected. The raw SSID looks up
						// the stored password, while WifiResultsUtil's display form goes to the
						// label.
						WifiInfo wifiInfo = WifiResultsUtil.getConnectedWifiInfo();
						if (wifiInfo != null) {
							ssid = wifiInfo.getSSID();
							if (ssid != null) {
								String pwd = wifiPwdStore.getPassword(ssid);
								pwdEdit.setText(pwd);
								String name = WifiResultsUtil.getDisplaySsid(ssid);
								wifiNameText.setText(name);
							}
						}
						break;
					case WifiManager.WIFI_STATE_DISABLING:
						break;
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// The receiver and the observer are registered here and removed in onPause and
		// stopEasylink, so they act only while the page is in front.
		getActivity().registerReceiver(wifiReceiver, wifiFilter);
		AndroidEzlinkHandler.getInstance().addObserver(this);
		// When no Wi-Fi info page is shown there is no connect button to press, so linking starts
		// as soon as the fragment resumes; a connect that onPause interrupted before the device
		// was found is started again.
		if(!GlobalConstant.showWifiInfoPage || (!connectButton.isClickable() && !deviceOnline.get())){
			startConnect();
		}


	}

	@Override
	public void onPause() {
		super.onPause();
		// Provisioning stops at once. paused also makes a timer tick already running on the ssdp
		// timer thread stop it again.
		getActivity().unregisterReceiver(wifiReceiver);
		paused = true;
		stopEasylink();
		hideKeyboard();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once and kept across onCreateView calls. initViews still runs every
		// time, so the connector is replaced and the SSID is read again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.frag_link_config_new, null);
		}
		initViews();
		bindListeners();
		setupTheme();
		setupNavigation(rootView);
		return rootView;
	}

	public void initViews() {
		// Cleared so that a page rebuilt after a cancel can report results again.
		cancelled = false;
		tip2Text = (TextView) rootView.findViewById(R.id.tip2);
		tip3Text = (TextView) rootView.findViewById(R.id.tip3);
		tip5Text = (TextView) rootView.findViewById(R.id.tip5);

		pwdShower = (ToggleButton) rootView.findViewById(R.id.pwd_shower);
		wifiIcon = (ImageView) rootView.findViewById(R.id.vimg_wifi_icon);
		// Both fields point to one view, so the success and failure images in resultHandler
		// replace the Wi-Fi icon's background.
		statusIcon = wifiIcon;
		wifiNameText = (TextView) rootView.findViewById(R.id.vtxt_wifi_name);
		warningText = (TextView) rootView.findViewById(R.id.vwarningHint);
		cancelButton = (Button) rootView.findViewById(R.id.cancel);
		if(cancelButton != null){
			cancelButton.setText(SkinResourcesUtils.resolveString("adddevice_Cancel"));
		}
		tip3GgmmText = (TextView) rootView.findViewById(R.id.tip3_ggmm);
		if (tip3GgmmText != null) {
			tip3GgmmText.setText(SkinResourcesUtils.resolveString("adddevice_Don_t_operate_the_device_during_the_Wi_Fi_setup__Please_wait_for_the_completion_of_the_set"));
		}
		if (tip2Text != null) {
			tip2Text.setText(SkinResourcesUtils.resolveString("adddevice_Wait_for_device_to_be_connected_to_Wi_Fi____"));
		}
		if (tip3Text != null) {
			tip3Text.setText(SkinResourcesUtils.resolveString("adddevice_Don_t_operate_the_device_during_the_Wi_Fi_setup__Please_wait_for_the_completion_of_the_set"));
		}
		if (tip5Text != null) {
			tip5Text.setText(SkinResourcesUtils.resolveString("adddevice_If_you_hear_the_voice_prompt_you_for_an_error__please_go_back_and_retry_"));
		}
		connectButton = (TextView) rootView.findViewById(R.id.vtxt_connect);
		// Without the info page there is no button to press; onResume starts linking by itself
		// instead.
		connectButton.setVisibility(GlobalConstant.showWifiInfoPage ? View.VISIBLE : View.GONE);
		pwdEdit = (EditText) rootView.findViewById(R.id.edit_router_pwd);
		SpannableString s = new SpannableString(SkinResourcesUtils.resolveString("adddevice_Please_enter_Wi_Fi_password"));
		// Only the hint is set to 13 dp; typed text keeps the field's own size.
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(13, true);
		s.setSpan(ass, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		pwdEdit.setHint(new SpannedString(s));

		if (cancelButton != null) {
			cancelButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// There are two cancel paths: a dedicated user-cancel step, or the same path
					// as back, which cancels and goes to the WPS step.
					if(GlobalConstant.userCancelStep){
						cancelLinking();
						((LinkDeviceAddActivity) getActivity()).goToStep(STEPLINK.LINK_USER_CANCEL);
					}else{
						onPrevious();
					}

				}
			});
		}
		if (!GlobalConstant.showWifiInfoPage) {
			rootView.findViewById(R.id.vpwd_layout).setVisibility(View.GONE);
		}
		// When the password form is shown, the info-page title below replaces this "please wait"
		// title.
		setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_Please_wait").toUpperCase());

		if (GlobalConstant.showWifiInfoPage) {
			setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_Wi_Fi_Info"));
		}
		setNextVisible(rootView, false);
		setTitleShown(rootView, true);
		// Only one connector runs at a time: the old one is stopped and dropped before the new one
		// is made.
		if (connector != null) {
			connector.stopAll();
			connector = null;
		}

		if (GlobalConstant.showWifiInfoPage) {
			rootView.findViewById(R.id.rl_hint).setVisibility(View.VISIBLE);
		}
		connector = new EasylinkConnector(getActivity());
		WifiInfo wifiInfo = WifiResultsUtil.getConnectedWifiInfo();

		// If no network is connected, ssid keeps any value from an earlier call and the fields
		// keep their current contents.
		if (wifiInfo != null) {
			ssid = wifiInfo.getSSID();
		}
		if (ssid != null) {
			String pwd = wifiPwdStore.getPassword(ssid);
			pwdEdit.setText(pwd);
			// Unlike the receiver, the label here uses stripQuotes, because getSSID returns a
			// UTF-8 name wrapped in double quotes.
			String name = WAApplication.stripQuotes(ssid);
			wifiNameText.setText(name);
		}
		ScreenUtil.adjustViewLayout(rootView,connectButton);
	}

	private void cancelUiTimer() {
		// The Timer reference is kept after cancel; startConnect replaces it with a new Timer
		// straight away.
		if (uiTimer != null) {
			uiTimer.cancel();
		}
	}

	@Override
	public void onDestroy() {
		// Tear-down matches cancelLinking and also stops both timers. uiTimer is set to null so a
		// later cancelUiTimer does nothing.
		AndroidEzlinkHandler.getInstance().deleteObserver(this);
		if (uiTimer != null) {
			uiTimer.cancel();
			uiTimer = null;
		}
		if (retryTimer != null) {
			retryTimer.cancel();
		}
		if (connector != null) {
			connector.stopAll();
			connector = null;
		}
		super.onDestroy();
		
		// Runs after super.onDestroy, so the shared search template searches again once this page
		// is gone.
		WAApplication.instance.searchTemplate.search();
	}

	public void bindListeners() {
		connectButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startConnect();
			}
		});
		pwdShower.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Changing the input type moves the cursor. The selection is then put back at the
				// end, so with an 8-character password it lands at 8.
				hideKeyboard();
				if (isChecked) {
					pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
				pwdEdit.requestFocus();
				pwdEdit.setSelection(pwdEdit.getText().toString().length());
			}
		});
		if (wpsText != null) {
			wpsText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					((LinkDeviceAddActivity) getActivity()).goToStep(STEPLINK.LINK_STEP_WPS);
				}
			});
		}
	}

	/**
	 * Starts one provisioning attempt. Each part is undone elsewhere: the worker by stopEasylink,
	 * the progress timer by cancelUiTimer, and the disabled button by resultHandler on failure.
	 */
	private void startConnect() {
		paused = false;
		String pwd = pwdEdit.getText().toString();
		if (ssid != null) {
			// Because the password is saved before the attempt, it is remembered even when
			// provisioning fails.
			wifiPwdStore.savePassword(ssid, pwd);
		}
		hideKeyboard();
		startSsdpThread();
		cancelUiTimer();
		elapsedCount = 0;
		uiTimer = new Timer();
		uiTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// The post-increment makes each tick use the old count. Tick 0 shows 0%, tick 30
				// shows 50% and tick 60 shows 100%. After that the count is 61, it is clamped to
				// 60 and the timer stops, giving 61 ticks about one second apart.
				final int progress = (int) (elapsedCount++ / 60.0F * 100.0F);
				LogsUtil.logVerbose("EZLINK", "progress: " + progress + " count: " + elapsedCount);
				if (elapsedCount > 60.0F) {
					elapsedCount = 60.0F;
					uiTimer.cancel();
				}
				// The timer runs on its own thread, so the value reaches progressHandler, which
				// touches views, through uiHandler.
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						Message msg = Message.obtain();
						msg.arg1 = progress;
						progressHandler.sendMessage(msg);
					}
				});
			}
		}, 0, 1000);

				// Only a background that is an AnimationDrawable is looped; any other background
				// is left as it is.
				if (wifiIcon.getBackground() instanceof AnimationDrawable) {
					AnimationDrawable statusAnimation =(AnimationDrawable)  wifiIcon.getBackground();
					statusAnimation.setOneShot(false);
					statusAnimation.start();
				}

		connectButton.setText(SkinResourcesUtils.resolveString("Connecting"));
		connectButton.setEnabled(false);
		// The non-clickable state also serves as the marker onResume checks to restart a connect
		// that a pause interrupted.
		connectButton.setClickable(false);
		if (pwdEdit.isFocusable()){
			pwdEdit.setFocusable(false);
		}
	}

	/**
	 * Expects msg.arg1 as a percentage from 0 to 100. This handler is fed by
	 * the uiTimer task that startConnect schedules.
	 */
	Handler progressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages can arrive after the fragment is detached, and then they are dropped.
			if (getActivity() == null)
				return;
			if (progressBar != null && progressText != null) {
				progressBar.setProgress(msg.arg1);
				// The percentage goes into the resolved format string, so a tick of 45 shows
				// "45%".
				progressText.setText(String.format(SkinResourcesUtils.resolveString("CONNECTING %s"), msg.arg1 + "%"));
			}
		}
	};

	public void setupTheme() {
		applyTextColors();
		applyTheme();
	}

	public void applyTheme() {
		if (rootView != null) {
			applyTheme(rootView);
			// The background is tinted with the normal and pressed colors. If no color list can be
			// built, the untinted wrapped drawable is used.
			Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background2);
			Drawable tinted = SkinResourcesUtils.wrapDrawable(drawable);
			ColorStateList c2 = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonPressedColor);
			if (c2 != null) {
				tinted = SkinResourcesUtils.tintDrawableWithList(tinted, c2);
			}
			if (drawable != null && cancelButton != null) {
				cancelButton.setBackground(tinted);
				cancelButton.setTextColor(GlobalUIConfig.buttonTextColor);
				cancelButton.setText(SkinResourcesUtils.resolveString("adddevice_Cancel"));
			}
		 if(tip2Text!=null) {
			 // Chooses between the plain tip color and the highlight color for the waiting tip.
			 if (!AppConfig.useHighlightTip) {

				 tip2Text.setTextColor(GlobalUIConfig.tipTextColor);
			 } else {
				 tip2Text.setTextColor(GlobalUIConfig.highlightColor);
			 }
		 }
			RaceLamp tip4 = (RaceLamp) rootView.findViewById(R.id.tip4);
			if (tip4 != null) {
				tip4.setColor(GlobalUIConfig.buttonTextColor);
			}

			// applyExtraStyle runs last, so its highlight colors override those set above.
			if(AppConfig.useHighlightStyle){
				applyExtraStyle();
			}
		}
	}

	private void applyExtraStyle() {
		TextView textView = (TextView) rootView.findViewById(R.id.tip2);
		textView.setTextColor(GlobalUIConfig.highlightColor);

		RaceLamp tip4 = (RaceLamp) rootView.findViewById(R.id.tip4);
		tip4.setColor(GlobalUIConfig.highlightColor);

		TextView t2 = new TextView(getActivity());
		t2.setText("3");
		t2.setGravity(Gravity.CENTER);
		if (cancelButton != null) {
			cancelButton.setTextColor(GlobalUIConfig.highlightColor);
		}
	}

	private void cancelLinking() {
		AndroidEzlinkHandler.getInstance().deleteObserver(this);
		// Set before anything is stopped, so callbacks racing on timer threads see it and return.
		cancelled = true;
		stopEasylink();
		hideKeyboard();
		// stopEasylink stops the connector's tasks. The static reference is also dropped here, so
		// initViews builds a fresh connector.
		if (connector != null) {
			connector.stopAll();
			connector = null;
		}
	}

	@Override
	public void onPrevious() {
		super.onPrevious();
		// Back first runs the base handling, then cancels linking and jumps to the WPS step.
		cancelLinking();
		((LinkDeviceAddActivity) getActivity()).goToStep(STEPLINK.LINK_STEP_WPS);
	}

	@Override
	public void onNext() {
		super.onNext();
	}

	protected void hideKeyboard() {
		InputMethodManager inputMgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMgr != null & inputMgr.isActive()) {
			// Uses the password field's window token, because that field is the one that takes
			// input on this page.
			inputMgr.hideSoftInputFromWindow(pwdEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Keeps a device from being handled twice. update acts only while this is false and then sets
	 * it true, ssdpStarter clears it for each new attempt, and onResume reads it.
	 */
	private AtomicBoolean deviceOnline = new AtomicBoolean(false);

	Timer ssdpTimer = null;
	/**
	 * Wall-clock start of the current attempt; checkTimeout measures SHORT_TIMEOUT from it.
	 */
	long startTime = 0;

	private void startSsdpThread() {
		// Each call runs ssdpStarter on a fresh thread.
		new Thread(ssdpStarter).start();
	}

	final Runnable ssdpStarter = new Runnable() {
		@Override
		public void run() {
			if (ssdpTimer != null) {
				// A previous attempt's timer is stopped so that only one timeout check runs.
				ssdpTimer.cancel();
			}
			LogsUtil.logDebug("MUZO-UI", "start ssdp:easylink");
			sendEasylinkHeader();
			startTime = System.currentTimeMillis();
			ssdpTimer = new Timer();
			ssdpTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					if (paused) {
						// stopEasylink cancels this timer, but the current tick still goes on to
						// check the timeout.
						stopEasylink();
					}
					checkTimeout();
				}
			}, 0, 1000);
			// startTime is set before the timer starts, so the first check already sees this run's
			// start.
			deviceOnline.set(false);
			String pwd = pwdEdit.getText().toString();
			if (connector != null) {
				// Under either product type, the callback hands the found device's map to the
				// shared AndroidEzlinkHandler singleton, which this fragment observes through
				// update.
				if (GlobalConstant.useAlibabaProvision) {
					connector.setProductType(ProductType.ALIBABA);
					connector.setProvisionCallback(new IProvisionCallback() {
						@Override
						public void onProvisionDone(Map map) {
							AndroidEzlinkHandler.getInstance().notifyDeviceOnline(map);
						}

						@Override
						public void onProvisionError(String s) {
						}
					});
				} else {
					connector.setProductType(ProductType.MAINMUZO);
					connector.setMuzoCallback(new IMuzoEzlinkCallback() {
						@Override
						public void onDeviceFound(Map map) {
							AndroidEzlinkHandler.getInstance().notifyDeviceOnline(map);
						}
					});
				}
				LogsUtil.logVerbose("MUZO-UI", "start connection");
				// The password is read from the field again on this worker thread and passed to
				// the connector.
				connector.startEasyLink(pwd);
			}

		}
	};

	private void checkTimeout() {
		long now = System.currentTimeMillis();
		// When the attempt runs past SHORT_TIMEOUT, search resumes, provisioning stops and the
		// retry step opens. stopEasylink cancels ssdpTimer, so this fires at most once per
		// attempt.
		if (now - startTime > CONSTANTS.SHORT_TIMEOUT) {
			LogsUtil.logVerbose("MUZO-UI", "MAX_DURATION 超时 停止发  ssdp:easylink  ，恢复 ssdp:wiimudevice");
			WAApplication.instance.searchTemplate.search();
			stopEasylink();
			notifyRetry();
		}
	}

	private void notifyRetry() {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				// The timer can outlive the fragment's attachment, and without an activity there
				// is no step to change.
				if (getActivity() == null) {
					return;
				}
				hideKeyboard();
				if (getActivity() instanceof LinkDeviceAddActivity) {
					((LinkDeviceAddActivity) getActivity()).goToStep(STEPLINK.LINK_RETRY);
				}
			}
		});
	}

	/**
	 * Posts to uiHandler. pollDeviceOnline only schedules retryTimer, so the waiting happens on
	 * the timer thread. An exception while starting the poll sends the user to the music content
	 * instead.
	 */
	private void connectDeviceAsync(final String ip, final String uuid) {
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				try {
					pollDeviceOnline(uuid, ip);
				} catch (Exception e) {
					e.printStackTrace();
					if (getActivity() != null) {
						((LinkDeviceAddActivity) getActivity()).openMusicContent();
					}
				}
			}
		};
		uiHandler.post(r);
	}

	String deviceUuid = "";

	private void pollDeviceOnline(final String devUuid, final String ip) {
		LogsUtil.logVerbose("MUZO-UI", "ezlink 收到设备的IP后，切换为 ssdp:wiimudevice   " + devUuid);
		WAApplication.instance.searchTemplate.search();
		if (cancelled) {
			return;
		}
		// Normalizes the id: "abc" becomes "uuid:abc", while any value already containing "uuid:"
		// is kept as it is.
		if (!devUuid.contains("uuid:")) {
			deviceUuid = "uuid:" + devUuid;
		} else {
			deviceUuid = devUuid;
		}
		// LONG_TIMEOUT is measured from here, separately from the SHORT_TIMEOUT of the
		// provisioning attempt.
		final long pollStart = System.currentTimeMillis();
		retryTimer = new Timer();
		retryTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if (System.currentTimeMillis() - pollStart > CONSTANTS.LONG_TIMEOUT) {
					LogsUtil.logDebug("MUZO-UI", "ezlink get speaker status timeout");
					if (retryTimer != null) {
						retryTimer.cancel();
					}
					notifyLinkRetry();
				} else {
					// A match needs both the UUID and the reported IP, so an entry for the same
					// device at another address does not count.
					DeviceItem device = WAUpnpDeviceManager.getInstance().getDevice(deviceUuid);
					if (device != null) {
						if (device.ip.equals(ip)) {
							LogsUtil.logDebug("MUZO-UI", "ezlink device online connected  " + device.ssidName);
							if (retryTimer != null) {
								retryTimer.cancel();
							}
							WAApplication.instance.showLoading(getActivity(),false,null);
								onDeviceFound(device);
						}
					}
					// The search is issued again on every 2-second tick so the device list
					// refreshes, including the tick that matched.
					WAApplication.instance.searchTemplate.search();
				}
			}
		}, 0, 2000);

	}

	private void notifyLinkRetry() {
		// A cancelled flow shows no retry step.
		if (cancelled) {
			return;
		}
		if (uiHandler != null) {
			uiHandler.post(new Runnable() {
				@Override
				public void run() {
					((LinkDeviceAddActivity) getActivity()).goToStep(STEPLINK.LINK_RETRY);
				}
			});

		}
	}

	private void onDeviceFound(final DeviceItem device) {
		if (cancelled) {
			return;
		}

		((LinkDeviceAddActivity) getActivity()).setCurrentDevice(device);
			// The device is stored on the activity first, so the success step can read it.
			if (uiHandler != null) {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						((LinkDeviceAddActivity) getActivity()).goToStep(STEPLINK.LINK_SUCCESS);
					}
				});
			}
	}

	/**
	 * Reached from PollDeviceTask. Unlike onDeviceFound, it stays on this page and shows success
	 * through resultHandler.
	 */
	private void onDeviceConnected(final DeviceItem device) {
		if (cancelled) {
			return;
		}
		((LinkDeviceAddActivity) getActivity()).setCurrentDevice(device);

		sendSuccessMessage();
	}

	// Lets the separate timer task reach the private onDeviceConnected
	static void dispatchDeviceConnected(FragEasyLinkNewConfig fragment, DeviceItem device) {
		fragment.onDeviceConnected(device);
	}

	private void sendSuccessMessage() {
		if (cancelled) {
			return;
		}
		// 1 means success. PollDeviceTask sends 0 on timeout.
		resultHandler.sendEmptyMessage(1);
	}

	Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					if (connectAnimation != null) {
						connectAnimation.stop();
					}
					linkActive = true;
					statusIcon.setBackgroundResource(R.drawable.deviceaddflow_addsucess_001);
					
					connectButton.setText(SkinResourcesUtils.resolveString("Connect"));
					DeviceItem device = ((LinkDeviceAddActivity) getActivity()).getCurrentDevice();
					String deviceName = "";
					if (device != null) {
						deviceName = device.name;
						// A blank name falls back to the network name: a name of "  " with
						// ssidName "Speaker_1" shows "Speaker_1".
						if(deviceName.trim().length() == 0 || deviceName.equals(device.ssidName)) {
							deviceName = device.ssidName;
						}
					}
					String prefix = SkinResourcesUtils.resolveString("deviceflow_passwordinput_008");
					warningText.setText(prefix + deviceName);
					if(deviceName.length() > 0){
						try {
							SpannableStringBuilder style = new SpannableStringBuilder(warningText.getText().toString());
							ForegroundColorSpan fg = new ForegroundColorSpan(WAApplication.instance.getResources().getColor(R.color.song_title_fg));
							// Only the name part is colored: with a 10-character prefix and a
							// 6-character name, the span covers characters 10 to 16.
							style.setSpan(fg, prefix.length(), prefix.length() + deviceName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							warningText.setText(style);
						}catch (Exception e){
						}
					}
					Handler hideCancel = new Handler();
					// The Next button appears one second after success is shown.
					hideCancel.postDelayed(new Runnable() {
						@Override
						public void run() {
							setNextVisible(rootView, true);
							setNextButtonText(rootView, SkinResourcesUtils.resolveString("adddevice_Next"));
						}
					},1000);

					break;
				// On failure the connect button and the password field are enabled again, so the
				// user can retry from this page.
				case 0:
					if (connectAnimation != null) {
						connectAnimation.stop();
					}
					linkActive = false;
					statusIcon.setBackgroundResource(R.drawable.deviceaddflow_addfail_001);
					
					connectButton.setText(SkinResourcesUtils.resolveString("Connect"));
					connectButton.setEnabled(true);
					connectButton.setFocusable(true);
					pwdEdit.setFocusable(true);
					wpsText.setVisibility(View.VISIBLE);
					retryText.setVisibility(View.VISIBLE);
					warningText.setText(SkinResourcesUtils.resolveString("sourcemanage_bigmo_008") + "\n"
							+ SkinResourcesUtils.resolveString("sourcemanage_bigmo_009"));
					break;
				default:
					break;
			}
		}
	};

	private void applyTextColors() {
		wifiNameText.setTextColor(Color.BLACK);
		warningText.setTextColor(Color.BLACK);
	}

	@Override
	public synchronized void update(Observable observable, Object data) {
		// update is synchronized, and together with deviceOnline this makes only the first
		// DEVICE_ON_LINE report of an attempt count.
		if (data instanceof AndroidEzlinkHandler.NotifyItem) {
			AndroidEzlinkHandler.NotifyItem item = (AndroidEzlinkHandler.NotifyItem) data;
			NotifyType notifyType = item.getType();
			boolean isOnline = deviceOnline.get();
			if (notifyType == NotifyType.DEVICE_ON_LINE && !isOnline) {
				Map<String, String> info = item.getValues();
				final String uuid = info.get("UUID");
				LogsUtil.logVerbose("MUZO-UI", "bigmo_uuid: " + uuid);
				final String ip = info.get("IP");
				// The flag is set before any other work, so a later DEVICE_ON_LINE report in this
				// attempt is ignored.
				deviceOnline.set(true);
				// stopEasylink also removes this observer, so no further reports arrive until
				// onResume adds it again.
				stopEasylink();
				// The stop request goes asynchronously to the IP the device reported.
				EzlinkStopHttpProxy.sendStopAsync(ip);

				LogsUtil.logDebug("MUZO-UI", "收到设备IP，关闭  uitimer");
				if (ssdpTimer != null) {
					ssdpTimer.cancel();
					ssdpTimer = null;
				}
				// There are two ways to continue: the status page takes the IP and UUID and the
				// progress timer stops, or this page polls for the device itself.
				if (GlobalConstant.showLinkStatusPage) {
					cancelUiTimer();
					uiHandler.post(new Runnable() {
						@Override
						public void run() {
							LogsUtil.logDebug("MUZO-UI", "ezlink link status or success");
							FragEasyLinkStatusOrSuccess frag = new FragEasyLinkStatusOrSuccess();
							frag.setDeviceId(ip);
							frag.setDeviceUuid(uuid);
							((LinkDeviceAddActivity) getActivity()).replaceFragment(frag, true);

						}
					});
				} else {
					connectDeviceAsync(ip, uuid);
				}
			}
		}
	}

	private void sendEasylinkHeader() {
		AndroidUpnpService service = WAApplication.instance.upnpService;
		if (service != null) {
			service.getControlPoint().search(new EASYLINKHeader());
		}
	}

	private void stopEasylink() {
		// Removing the observer here means every stop, including one from onPause, needs onResume
		// to register it again.
		AndroidEzlinkHandler.getInstance().deleteObserver(this);
		if (ssdpTimer != null) {
			ssdpTimer.cancel();
		}
		if (connector != null) {
			connector.stopAll();
			connector.stopMatchHandler();
			connector.stopStopHandler();
			// Beyond stopAll, the connector's match handler, stop handler and link search are each
			// stopped.
			connector.stopLinkSearch();
		}
	}

	/**
	 * Before scheduling, the caller must set every field, with timer being the Timer that runs
	 * this task, because the task cancels it. The result reaches owner's resultHandler: 0 on
	 * timeout, or 1 through dispatchDeviceConnected on a match.
	 */
	static class PollDeviceTask extends TimerTask {
		long startTime;
		Timer timer;
		String devUuid;
		String ip;
		FragEasyLinkNewConfig owner;

		@Override
		public void run() {
			// The elapsed time is measured from the startTime given by the caller, so with a
			// startTime 5 seconds ago only 5 seconds count against LONG_TIMEOUT.
			if (System.currentTimeMillis() - startTime > CONSTANTS.LONG_TIMEOUT) {
				timer.cancel();
				owner.resultHandler.sendEmptyMessage(0);
			} else {
	            String fullUuid;
	            // Uses the same "uuid:" normalization as pollDeviceOnline, worked out again on
	            // every run.
	            if (!devUuid.contains("uuid:")) {
	                fullUuid = "uuid:" + devUuid;
	            } else {
	            	fullUuid = devUuid;
	            }
	            LogsUtil.logVerbose("MUZO-UI", "ezlink link device devUUID: " + devUuid + " uuid: " + fullUuid);
				DeviceItem device = WAUpnpDeviceManager.getInstance().getDevice(fullUuid);
				if (device != null) {
					if (device.ip.equals(ip)) {
						timer.cancel();
						WAApplication.instance.showLoading(owner.getActivity(), false, null);
						FragEasyLinkNewConfig.dispatchDeviceConnected(owner, device);
					}
				}
				// The search runs on every tick that has not timed out, so the device list keeps
				// refreshing.
				WAApplication.instance.searchTemplate.search();
			}
	
		}
	
	}
}
