/*
 * Guides the user to join the device's own Wi-Fi access point, then polls the device over that
 * link until it reports its identity. The view is inflated once and filled with text in initViews,
 * and applyStyleDetails then restyles it, overwriting most of those texts and images. When
 * onResume finds a direct connection, onNext starts a 20-second CountDownTimer and a polling loop:
 * statusCheckRunnable sends a message, and the main-looper handler requests the device property
 * from the setup host and re-posts the runnable every 2 seconds. The shared flag linkDeviceFound
 * ends the loop. It is set either by the first complete reply, which stores the device in the
 * application and moves the activity to the network step, or by the timer's expiry, which shows a
 * toast.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.zolo;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.StringUtils;
import com.galsaza.utils.WifiIPUtil;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.FragEasyLinkBackBase;

import config.GlobalUIConfig;

public class FragEasyLinkNewDeviceWiFiSettingZolo extends FragEasyLinkBackBase implements IInitView {

    TextView descriptionText;
    private ImageView networkStatusImage;
    private ImageView firstIcon;
    private ImageView secondIcon;
    private TextView cancelButton;
    private TextView wifiHintText;
    private RelativeLayout contentLayout;

    // Constants
    private final String logTag = "FragEasyLinkNewDeviceWiFiSettingZolo ";

    // View Containers
    private View rootView = null;

    private Button settingsButton = null;
    int[] intValues = null;
    String[] stringValues = null;
    String[] stringValuesAlt = null;
    /**
     * The reply callback, the runnable, the handler and the timer all read this flag. Setting it
     * to true stops polling and makes later replies and the timer's finish be ignored. Only
     * toggleTimeout(true) clears it again.
     */
    private boolean linkDeviceFound = false;
    /**
     * These values make the timer run 20 s with a tick every 2 s, and make the poll repeat every 2
     * s, so about ten requests go out before the timeout. They must stay declared above
     * timeoutTimer, whose initializer reads them in textual order.
     */
    private int timeoutMillis = 20000;
    private int retryIntervalMillis = 2000;
    /**
     * This is the message code the handler below acts on; the runnable sends it with
     * sendEmptyMessage.
     */
    private final int checkMessageWhat = -1;
    /**
     * The handler runs on the main looper, so poll scheduling shares the UI thread. Each message
     * sends one request to the setup host and, unless the device is already found, schedules the
     * next poll 2 s later without waiting for the reply.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            // Messages still queued after the fragment is detached do nothing because of the
            // activity and isAdded checks.
            if (msg.what == checkMessageWhat && getActivity() != null && FragEasyLinkNewDeviceWiFiSettingZolo.this.isAdded()) {
                LogsUtil.logVerbose("DIRECT-LINK", "直连requestDeviceProperty");
                DeviceSettingAction.getDevicePropertyExByIp(System.getProperty("speaker.setup.host", "10.10.10.254"), new DeviceSettingAction.IDevicePropertyRequest() {
                    @Override
                    public void onDevicePropertyLoaded(String ssid, DeviceProperty devicePropertyJson) {
                        if(getActivity()!=null && FragEasyLinkNewDeviceWiFiSettingZolo.this.isAdded()) {
                            // A reply counts only when nothing has been found yet and name, ssid
                            // and uuid are all non-empty; a partial reply is ignored and polling
                            // continues. The flag check stops a second reply from an earlier
                            // request from navigating twice.
                            if (!linkDeviceFound &&
                                    devicePropertyJson != null && !StringUtils.isEmpty(devicePropertyJson.deviceName)
                                    && !StringUtils.isEmpty(devicePropertyJson.ssid) && !StringUtils.isEmpty(devicePropertyJson.uuid)) {
                                LogsUtil.logVerbose("DIRECT-LINK","direct getStatusEx Success name:" + devicePropertyJson.deviceName +
                                        "ssid:" + devicePropertyJson.ssid + "upnpuuid:" + devicePropertyJson.uuid);
                                linkDeviceFound = true;
                                // Stopping and releasing the timer means its finish cannot show
                                // the timeout toast; after that, the queued poll is removed.
                                toggleTimeout(false);
                                handler.removeCallbacks(statusCheckRunnable);

//一些字段都没有填写，只能看后面能否用到
                                DeviceItem deviceItem = new DeviceItem();
                                deviceItem.deviceProperty = devicePropertyJson;
                                deviceItem.name = devicePropertyJson.deviceName;
                                deviceItem.ssidName = devicePropertyJson.ssid;
                                deviceItem.uuid = devicePropertyJson.uuid;
                                deviceItem.ip = System.getProperty("speaker.setup.host", "10.10.10.254");
                                deviceItem.pendingSlave = "master";

                                LinkDeviceAddActivity.deviceSsid = devicePropertyJson.uuid;
                                WAApplication.instance.selectedDevice = deviceItem;

                                WAApplication.instance.showLoading(getActivity(), false, null);

                                ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_SET_CONNECT_NETWORK);
                            }
                        }
                    }

                    @Override
                    public void onDevicePropertyError(Throwable error) {
                        // Errors are only logged, and the poll already scheduled below keeps
                        // retrying until the timer expires.
                        LogsUtil.logVerbose("DIRECT-LINK","direct getStatusEx Failed:" + error.toString());
                    }
                });


                // This check runs right after the request is issued, not after its reply, so it
                // reflects only earlier replies. A later reply still ends the loop by removing
                // this callback.
                if (!linkDeviceFound) {
                    handler.postDelayed(statusCheckRunnable, retryIntervalMillis);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup paramViewGroup, Bundle savedInstanceState) {
        // The view is inflated only once and reused when the fragment's view is recreated; the
        // three setup calls below still run each time against the same views.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_link_dev_wifi_setting_new, null);
        }

        // The order matters: applyStyle overwrites texts set by initViews and relies on the view
        // fields initViews looks up.
        initViews();
        bindListeners();
        applyStyle();

        // The previous control is hidden while setupNavigation runs and shown again afterwards, so
        // it ends up visible.
        setPrevVisible(rootView,false);
        setupNavigation(rootView);
        setPrevVisible(rootView,true);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Coming back from the system Wi-Fi settings opened by settingsButton runs onResume again,
        // so a direct connection made there starts the device check automatically. Each such
        // resume replaces selectedDevice with a fresh item holding the IP reported by WifiIPUtil
        // and the joined SSID, then restarts the polling.
        if (WifiResultsUtil.isDirectlyConnected()) {
            WAApplication.instance.selectedDevice = new DeviceItem();

            String deviceIp = WifiIPUtil.getIpAddress(getActivity());
            WAApplication.instance.selectedDevice.ip = deviceIp;

            String wifiName = WAApplication.stripQuotes(WifiResultsUtil.getConnectionInfo().getSSID());
            WAApplication.instance.selectedDevice.ssidName = wifiName;
            WAApplication.instance.selectedDevice.name = wifiName;
            LinkDeviceAddActivity.wifiSsid = wifiName;
            LinkDeviceAddActivity.wifiPassword = wifiName;

            onNext();//自动进入下一步
        } else {
            // Without a direct connection, only the Settings button is offered and the next
            // control stays hidden.
            setNextVisible(rootView,false);
            settingsButton.setVisibility(View.VISIBLE);
        }
    }

    public void initViews() {
        WifiInfo wifiInfo = WifiResultsUtil.getConnectionInfo();
        // With no Wi-Fi info or SSID, the stored label is left as it was.
        String currSSID = wifiInfo == null ? null : wifiInfo.getSSID();
        String label = currSSID == null ? null : WifiResultsUtil.cleanSsid(currSSID);
        if(label != null) {
            WAApplication.instance.extraData = label;
        }

        settingsButton = (Button) rootView.findViewById(R.id.btn_dev_wifi_setting);

        firstIcon = (ImageView)rootView.findViewById(R.id.img1);
        secondIcon = (ImageView)rootView.findViewById(R.id.img2);
        wifiHintText = (TextView)rootView.findViewById(R.id.txt_dev_setting_wifi_2);
        contentLayout = (RelativeLayout)rootView.findViewById(R.id.content);
        cancelButton = (TextView)rootView.findViewById(R.id.cancel_all);

        networkStatusImage = (ImageView) rootView.findViewById(R.id.img_network_status);
        networkStatusImage.setImageResource(R.drawable.deviceaddflow_directlyconnecttips_002_an);
        descriptionText = (TextView) rootView.findViewById(R.id.txt_dev_setting_wifi_1);

        cancelButton.setText(SkinResourcesUtils.resolveString("adddevice_Cancel_setup"));
        // applyStyleDetails later overwrites this label with the alternate-setup string.
        settingsButton.setText(SkinResourcesUtils.resolveString("adddevice_Settings"));
        wifiHintText.setText(SkinResourcesUtils.resolveString("adddevice_Then__come_back_to_this_App_"));
        // The format string takes one argument, which fills its placeholder with the device name
        // header, and Html.fromHtml renders any markup in the translation. applyStyleDetails
        // replaces this text later.
        String description = String.format(SkinResourcesUtils.resolveString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"),SkinResourcesUtils.resolveString("Device_name_header"));
        descriptionText.setText( Html.fromHtml(description) );

        // applyStyleDetails replaces this uppercased title with the same string without
        // uppercasing.
        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_Alternate_Way_to_Setup").toUpperCase());
        setNextVisible(rootView,false);

    }

    public void bindListeners() {
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // open the system Wi-Fi settings page
                startActivity (new Intent("android.settings.WIFI_SETTINGS"));
            }
        });
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnToSearch();
                }
            });
        }
    }

    public void applyStyle() {
        applyStyleDetails();
    }

    /**
     * Runs after initViews, so the texts, title and images set here replace the ones set there.
     * The final description depends on LinkDeviceAddActivity.linkStepIndex.
     */
    private void applyStyleDetails() {
        applyTheme(rootView);

        //设置描述
        TextView description = (TextView)rootView.findViewById(R.id.txt_dev_setting_wifi_1);
        if (description != null) {
            description.setTextColor(GlobalUIConfig.contentTextColor);
            description.setText(Html.fromHtml(String.format(SkinResourcesUtils.resolveString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"), SkinResourcesUtils.resolveString("Device_name_header"))));
        }

        if (wifiHintText != null) {
            wifiHintText.setTextColor(GlobalUIConfig.contentTextColor);
        }

        // The button background is wrapped and, when a color state list can be built from the
        // normal and pressed colors, tinted so the button changes color while pressed; otherwise
        // the wrapped drawable is used untinted.
        Drawable drawable = WAApplication.instance.getResources().getDrawable(R.drawable.btn_background);
        Drawable tintedDrawable = SkinResourcesUtils.wrapDrawable(drawable);
        ColorStateList colorStateList = SkinResourcesUtils.createColorStateList(GlobalUIConfig.buttonNormalColor, GlobalUIConfig.buttonPressedColor);
        if (colorStateList != null) {
            tintedDrawable = SkinResourcesUtils.tintDrawableWithList(tintedDrawable, colorStateList);
        }

        if (drawable != null) {
            if (settingsButton != null) {
                settingsButton.setBackground(tintedDrawable);
                settingsButton.setTextColor(GlobalUIConfig.buttonTextColor);
            }
        }

        // Both icons get the same tinted drawable here, but further down the first icon's image is
        // replaced and the second icon is hidden, so neither shows it in the end.
        Drawable img1Drawable = SkinResourcesUtils.getDrawable(WAApplication.instance,0,"devicemanage_devicerename_002_selected");
        if (firstIcon != null && img1Drawable != null) {
            img1Drawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, img1Drawable, GlobalUIConfig.iconTintColor);
            firstIcon.setImageDrawable(img1Drawable);
        }

        Drawable img2Drawable = SkinResourcesUtils.getDrawable(WAApplication.instance,0,"devicemanage_devicerename_002_selected");
        if (secondIcon != null && img2Drawable != null) {
            img2Drawable = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, img2Drawable, GlobalUIConfig.iconTintColor);
            secondIcon.setImageDrawable(img2Drawable);
        }

        if (cancelButton != null) {
            cancelButton.setTextColor(GlobalUIConfig.cancelTextColor);
        }


        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_Alternate_Way_to_Setup"));
        // The Settings button now shows the alternate-setup text, replacing the label from
        // initViews; its click still opens the Wi-Fi settings.
        settingsButton.setText( SkinResourcesUtils.resolveString("adddevice_Alternate_Way_to_Setup"));

        networkStatusImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // getDimension returns pixels already scaled for the screen, so the size is applied in PX
        // to avoid scaling twice; the description instead uses 18 in DIP units.
        cancelButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));
        settingsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_18));

        description.setTextSize(TypedValue.COMPLEX_UNIT_DIP,18);
        // Index 1 adds a trailing plus sign to the device name and shows the halo image. This text
        // is set without Html.fromHtml, so markup in the translation is not rendered in what
        // finally shows.
        if(LinkDeviceAddActivity.linkStepIndex == 1){
            description.setText(String.format(SkinResourcesUtils.resolveString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"),SkinResourcesUtils.resolveString("devicelist_PRODUCT_DEVICE_NAME")  + "+" ));
            Drawable mIcPlaceholder2 = SkinResourcesUtils.getDrawable(WAApplication.instance,0,"deviceaddflow_directlyconnecttips_002_an_halo2");
            networkStatusImage.setImageDrawable(mIcPlaceholder2);
        }else {
            description.setText(String.format(SkinResourcesUtils.resolveString("adddevice_Go_to_your_iPhone_s_Wi_Fi_settings_and_select_the_Wi_Fi_starting_with____XXXX_to_connect_"),SkinResourcesUtils.resolveString("devicelist_PRODUCT_DEVICE_NAME")));
            Drawable mIcPlaceholder2 = SkinResourcesUtils.getDrawable(WAApplication.instance,0,"deviceaddflow_directlyconnecttips_002_an");
            networkStatusImage.setImageDrawable(mIcPlaceholder2);
        }

         // This converts 30 dp to pixels with rounding: at density 2.0 that is 30*2+0.5 = 60.5,
         // truncated to 60 px of top padding.
         contentLayout.setPadding(0, (int)(30 * WAApplication.instance.getResources().getDisplayMetrics().density + 0.5f), 0, 0);
        // Rearrange the images programmatically
        if(firstIcon != null) {
            // New params replace the layout's own and drop any rules from the XML, so the icon
            // sits at the parent's top left with a 20 dp left margin (60 px at density 3.0:
            // 20*3+0.5 truncated).
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int dp = (int) (20 * WAApplication.instance.getResources().getDisplayMetrics().density + 0.5f);
            lp.setMargins(dp, 0, 0, 0);
            firstIcon.setLayoutParams(lp);
            firstIcon.setImageResource(R.drawable.deviceaddflow_passwordinput_001_an);
        }

        if (secondIcon != null) {
            secondIcon.setVisibility(View.GONE);
        }

        if (wifiHintText != null) {
            wifiHintText.setVisibility(View.GONE);
        }

        // The existing params are edited rather than replaced, so their layout rules are kept and
        // only the top margin changes to 40 dp; setLayoutParams is called again so the change
        // takes effect.
        RelativeLayout.LayoutParams pp = (RelativeLayout.LayoutParams) networkStatusImage.getLayoutParams();
        float scale = getResources().getDisplayMetrics().density;
        int dp = (int) (40 * scale + 0.5f);
        pp.setMargins(0, dp, 0, 0);
        networkStatusImage.setLayoutParams(pp);
    }

    @Override
    public void onPrevious() {
        // After the base handling, the back stack is popped so the previous page returns; nothing
        // happens without an attached activity.
        super.onPrevious();

        if(getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onNext() {
        super.onNext();
        // The loading dialog uses the same 20 s as timeoutMillis. toggleTimeout must run before
        // the post because it clears linkDeviceFound, which the runnable checks.
        WAApplication.instance.showLoadingWithTimeout(getActivity(), 20000L, SkinResourcesUtils.resolveString("adddevice_Please_wait"));
        toggleTimeout(true);
        handler.post(statusCheckRunnable);
    }

    @Override
    protected boolean shouldTranslateHeader() { return false; }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Stopping and releasing the timer keeps onFinish from running after destruction. Queued
        // polls are not removed, but they do nothing once the fragment is no longer added.
        toggleTimeout(false);
        super.onDestroy();
    }

    /**
     * Each run only sends the check message; the handler does the request and the rescheduling. A
     * found device or a detached fragment therefore stops the loop here.
     */
    Runnable statusCheckRunnable = new Runnable() {
        public void run() {
            if(getActivity() != null && FragEasyLinkNewDeviceWiFiSettingZolo.this.isAdded()) {
                if(!linkDeviceFound) {
                    LogsUtil.logVerbose("DIRECT-LINK","FragEasyLinkNewDeviceWiFiSettingZolo " + "开始从getStatusEx查询设备是否可用");
                    handler.sendEmptyMessage(checkMessageWhat);
                }
            }
        }
    };

    private CountDownTimer timeoutTimer = new CountDownTimer(timeoutMillis, retryIntervalMillis) {
        public void onTick(long millisUntilFinished) {
            LogsUtil.logVerbose("DIRECT-LINK","FragEasyLinkNewDeviceWiFiSettingZolo " + "直连getStatusEx接口剩余时间：" + millisUntilFinished);
        }
        // On expiry without a found device, this hides the loading dialog and sets the flag to
        // true so late replies are ignored. It then clears every queued poll, which ends the loop.
        public void onFinish() {
            if (getActivity() != null) {
                if(!linkDeviceFound) {
                    LogsUtil.logVerbose("DIRECT-LINK","FragEasyLinkNewDeviceWiFiSettingZolo " + "直连getStatusEx接口超时");
                    WAApplication.instance.showLoading(getActivity(), false, null);
                    linkDeviceFound = true;
                    // A null token removes all of this handler's callbacks and messages, covering
                    // both pending runnables and check messages.
                    handler.removeCallbacksAndMessages(null);
                    String alertMessage = SkinResourcesUtils.resolveString("adddevice_Connect_lost_Please_go_to_Wi_Fi_setting_to_reconnect_");
                    WAApplication.instance.showToast(getActivity(), true, alertMessage);
                }
            }
        }
    };

    /**
     * true cancels and restarts the countdown for a fresh 20 s window and clears the found flag;
     * false hides the loading dialog, cancels the timer and drops the reference. Once the
     * reference is dropped, the null check makes both branches do nothing, so the countdown does
     * not run again for this instance.
     */
    private void toggleTimeout(boolean startOrReset) {
        if(timeoutTimer != null) {
            if (startOrReset) {
                timeoutTimer.cancel();
                linkDeviceFound = false;
                timeoutTimer.start();
            } else {
                WAApplication.instance.showLoading(getActivity(), false, null);
                timeoutTimer.cancel();
                timeoutTimer = null;
            }
        }
    }
}
