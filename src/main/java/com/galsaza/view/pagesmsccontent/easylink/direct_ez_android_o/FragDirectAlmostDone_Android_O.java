/*
 * Drives the connecting step of a direct device link: it shows the target network and a spinner,
 * sends the selected device a request to join the chosen access point, and then waits for the
 * device to come back online. onCreateView binds the views and calls startLoading, which calls
 * connectAp. If that request succeeds, a WifiStatusThread polls every 2.5 s until the device
 * reports netStatus 2 or about 60 s have passed. Each outcome becomes a goToStep call on the host
 * LinkDeviceAddActivity, run on the main thread. The fragment, its callbacks and the thread share
 * deviceItem and wifiStatusThread, and read static state on LinkDeviceAddActivity and
 * WAApplication.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalsabex.FontUtil;
import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.ApcliConfigAction;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

import config.AppConfig;
import config.GlobalUIConfig;

/**
 * The view fields stay null until onCreateView has run loadProductList; applySkin and
 * applyHintSkin read them only after that.
 */
public class FragDirectAlmostDone_Android_O extends FragDirectLinkBase implements IInitView {
    private View rootView = null;
    private Activity activity;
    TextView tipLabel;
    Resources resources = WAApplication.instance.getResources();
    /**
     * animView is the spinner rotated while waiting; iconView is the image that applyHintSkin may
     * replace with a tinted drawable.
     */
    ImageView animView,iconView;

    private TextView connectingText;
    private TextView labelText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Bound to the main looper, so Runnables posted from WifiStatusThread run on the UI thread;
     * handleMessage adds nothing to the default behaviour.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated once per fragment instance, and the same view is returned if the
        // view is created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_direct_almost_done_android_o, null);
        }

        // Kept for onError2, which uses it to get from the request callback onto the UI thread.
        activity = getActivity();
        // Views must be bound before initSkin colours them. loadProductList also starts the
        // connect request, so every view creation sends a new one.
        loadProductList();
        initListeners();
        initSkin();
        return rootView;
    }

    public void loadProductList() {
        connectingText = (TextView) rootView.findViewById(R.id.txt_connecting);
        labelText = (TextView) rootView.findViewById(R.id.txt_label1);
        animView = (ImageView) rootView.findViewById(R.id.anim_load);
        iconView = (ImageView) rootView.findViewById(R.id.iv_icon);

        tipLabel = (TextView) rootView.findViewById(R.id.tv_label0);
        if(tipLabel != null){
            tipLabel.setText(SkinResourcesUtils.resolveString("adddevice_Keep_your_router__phone__and_device_close_to_each_other_"));
        }
        // No back or next buttons are shown; the screen is left only through goToStep calls from
        // the request and polling code.
        setNextVisible(rootView, false);
        setPrevVisible(rootView, false);
        setTitleText(rootView, SkinResourcesUtils.resolveString("adddevice_CONNECTING"));

        FontUtil.setTextWithStyle(connectingText, SkinResourcesUtils.resolveString("adddevice_Connecting___"), Typeface.NORMAL);
        // The scan item stores the SSID in hex form, so it is decoded before display.
        // selectedApScanItem must already be set when this view is created.
        String ssidSpec = ByteIntConverter.hexToString(LinkDeviceAddActivity.selectedApScanItem.ssid);
        // The localized text carries a YYYY placeholder that receives the decoded SSID.
        String phName = SkinResourcesUtils.resolveString("adddevice_The_speaker_is_connecting_to_network_YYYY_");
        // replace inserts the SSID literally, so '$' or '\' in it are kept as they are.
        phName = phName.replace("YYYY", ssidSpec);
        FontUtil.setTextWithStyle(labelText, phName, Typeface.NORMAL);

        // Runs last so that animView is already bound when the rotation starts.
        startLoading();
    }

    public void initListeners() {

    }

    @Override
    public void initSkin() {
        applySkin();
    }

    /**
     * Text colours come from GlobalUIConfig; the hint area is restyled only when custom skins are
     * enabled.
     */
    public void applySkin() {
        if(connectingText!=null){
            connectingText.setTextColor(GlobalUIConfig.primaryTextColor);
        }
        if(labelText!=null){
            labelText.setTextColor(GlobalUIConfig.secondaryTextColor);
        }
        applyTheme(rootView);

        if (AppConfig.customSkinEnabled) {
            applyHintSkin();
        }
    }

    private void applyHintSkin() {
        tipLabel.setTextColor(GlobalUIConfig.primaryTextColor);
        RelativeLayout layout = rootView.findViewById(R.id.vrelayout_hint);
        if(layout!=null){
            layout.setBackgroundColor(Color.TRANSPARENT);
        }

        // Both images are tinted only when image tinting is also enabled. A null drawable or a
        // missing view leaves the layout's own image in place.
        if (AppConfig.tintImagesEnabled) {
            Drawable iconbg = SkinResourcesUtils.getDrawable(WAApplication.instance, Color.TRANSPARENT, "setup_004");
            Drawable bg4 = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, iconbg, GlobalUIConfig.tintColor);
            if (bg4 != null && iconView != null) {
                iconView.setImageDrawable(bg4);
            }

            Drawable wifiBg0 = SkinResourcesUtils.getDrawable(WAApplication.instance, Color.TRANSPARENT, "setup_loading");
            Drawable bg0 = SkinResourcesUtils.tintDrawableWithColor(WAApplication.instance, wifiBg0, GlobalUIConfig.tintColor);
            if (bg0 != null && animView != null) {
                animView.setImageDrawable(bg0);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    private void startLoading(){
        // The device to configure is the app-wide selection. When it is null, nothing spins and no
        // request is sent, so the screen stays as laid out.
        deviceItem = WAApplication.instance.selectedDevice;
        if (deviceItem != null) {

            // One full turn around the image centre every 3000 ms, at a linear rate so the speed
            // stays even.
            RotateAnimation rotateAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f , Animation.RELATIVE_TO_SELF, 0.5f );
            rotateAnim.setRepeatMode(-1);
            rotateAnim.setRepeatCount(Integer.MAX_VALUE);
            rotateAnim.setDuration(3000);
            rotateAnim.setInterpolator(new LinearInterpolator());
            animView.startAnimation(rotateAnim);


            ApScanItem targetItem = LinkDeviceAddActivity.selectedApScanItem;
            // The activity's wifiName value is passed as the password argument of connectAp; the
            // cast requires the host to be a LinkDeviceAddActivity.
            connectAp(targetItem, ((LinkDeviceAddActivity)getActivity()).wifiName);

        }
    }

    /**
     * Set by startLoading and read by connectAp and by the polling thread, which looks the device
     * up by its uuid.
     */
    DeviceItem deviceItem = null;

    /**
     * Needs a non-null deviceItem, which startLoading checks before calling; the request is sent
     * to deviceItem.ip.
     */
    private void connectAp(ApScanItem targetItem, String password){
        String tartgetSSID = ByteIntConverter.hexToString(targetItem.ssid);
        LogsUtil.logVerbose("DIRECT-LINK"," FragDirectAlmostDone_Android_O  connectAp--- deviceName " + deviceItem.name + ", tartgetSSID = " + tartgetSSID + ", pwd = ******");
        // onError2 moves to the UI thread through runOnUiThread before changing the step, while
        // onSuccess2 only starts the polling thread.
        ApcliConfigAction.connectAp(deviceItem.ip, targetItem,password, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(Object paramObject) {
                super.onSuccess2(paramObject);
                LogsUtil.logVerbose("DIRECT-LINK"," FragDirectAlmostDone_Android_O  ApcliConfigAction.connectAp onSuccess");
                // The null check means at most one polling thread is started per view, even if
                // onSuccess2 fires more than once.
                if (wifiStatusThread == null) {
                    // 线程在一定范围内检测设备断开重连的情况
                    wifiStatusThread = new WifiStatusThread();
                    // Polling starts only after the device has accepted the request; a failed
                    // request goes straight to the failed step instead.
                    wifiStatusThread.start();
                }
            }

            @Override
            public void onError2(Exception e) {
                super.onError2(e);
                LogsUtil.logVerbose("DIRECT-LINK"," FragDirectAlmostDone_Android_O  ApcliConfigAction.connectAp onFailure: " + e.getLocalizedMessage());
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // The static flag is cleared even when the host is no longer a
                        // LinkDeviceAddActivity; only the step change depends on that check.
                        LinkDeviceAddActivity.isWifiConnected = false;
                        if (getActivity() instanceof LinkDeviceAddActivity) {
                            ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogsUtil.logVerbose("DIRECT-LINK"," FragDirectAlmostDone_Android_O onDestroyView");

        // Sets the flag and drops the reference, so a later join can start new polling. The
        // thread can still finish its current 2.5 s sleep and one more pass before it stops.
        if (wifiStatusThread != null) {
            // Only the flag changes; the thread is not interrupted.
            wifiStatusThread.setRunning(false);
            wifiStatusThread = null;
        }
    }



    /**
     * Called from WifiStatusThread. Posting through handler moves both the isWifiConnected update
     * and the step change onto the main thread.
     */
    private void notifyConnectSuccess(){

        handler.post(new Runnable(){

            @Override
            public void run() {
                 // getActivity() returns null once the fragment is detached, and in that case the
                 // success step is not shown.
                 if(getActivity() != null && getActivity() instanceof LinkDeviceAddActivity){
                     LinkDeviceAddActivity.isWifiConnected = true;
                     ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_SUCCESS);
                 }
            }
        });
    }

    /**
     * Holds at most one thread: onSuccess2 creates it and onDestroyView clears it.
     */
    WifiStatusThread wifiStatusThread = null;

    class WifiStatusThread extends Thread {
        /**
         * Read at the top of each loop pass; cleared by setRunning(false) or by the loop itself
         * after success.
         */
        private boolean running = true;

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            // Time of the first poll in milliseconds. The value -1 means no poll has happened yet,
            // which also keeps the timeout check off on the first pass.
            long timeConnectCost = -1;

            // Called once, before the first wait.
            WAApplication.shutdownDlnaServices();

            try {
                // This first 2.5 s wait plus the loop's own wait put the first check about 5 s
                // after the thread starts.
                sleep(2500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // When running turns false, the current pass still finishes and the loop exits at this
            // test.
            while (running){
                try {
                    sleep(2500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }



                // The timeout is measured from the first poll, not from thread start. Example: the
                // first poll stamps t=5 s and later passes come every 2.5 s plus work time, so
                // elapsed time first exceeds 60000 ms at about the 24th or 25th later check,
                // roughly 65 s after the thread began.
                if (timeConnectCost > 0 && (System.currentTimeMillis() - timeConnectCost > (60*1000))) {
                    // time out
                    if (getActivity() != null) {
                        LogsUtil.logVerbose("DIRECT-LINK"," FragDirectAlmostDone_Android_O  WifiStatusThread---    timeout 60s");
                        LogsUtil.logVerbose("DIRECT-LINK"," FragDirectAlmostDone_Android_O  WifiStatusThread--- finished");
                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                if (getActivity() instanceof LinkDeviceAddActivity) {
                                    ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
                                }
                            }
                        });
                    }
                    // Ends the thread even when the activity is gone and no failure step was
                    // posted.
                    return;
                }


                // The phone's current SSID is read only for the log line below, with its quotes
                // stripped first.
                String connectedWifiName = WAApplication.stripQuotes(WifiResultsUtil.getConnectionInfo().getSSID());
                // Stamped after the timeout check, so the first pass can never time out.
                if (timeConnectCost < 0) {
                    timeConnectCost = System.currentTimeMillis();
                }
                LogsUtil.logVerbose("DIRECT-LINK"," FragDirectAlmostDone_Android_O  WifiStatusThread--- connected to wifi: " + connectedWifiName + "  pass " + (System.currentTimeMillis() - timeConnectCost) + "ms");

                // 判断用户是否有重连设备的地址
                {
                    // Looks the device up by uuid in the UPnP manager. A null result means it has
                    // not reappeared yet, and the loop waits another pass.
                    DeviceItem connectedDevice = WAUpnpDeviceManager.getInstance().getDevice(deviceItem.uuid);
                    if (connectedDevice != null) {

                        int netstat = connectedDevice.deviceProperty.netStatus;
                        LogsUtil.logVerbose("DIRECT-LINK"," FragDirectAlmostDone_Android_O  WifiStatusThread--- netstat: " + netstat + " ip: " + connectedDevice.ip);
                        // Only netStatus 2 counts as success; any other value is logged and
                        // polling continues.
                        if (netstat == 2) {
                            // 找到设备并且已经上网了。
                            LogsUtil.logVerbose("DIRECT-LINK"," FragDirectAlmostDone_Android_O  WifiStatusThread--- device online success: " + connectedDevice.ssidName
                                    + " netstat: " + netstat + "   ip:" + connectedDevice.ip);
                            // The rediscovered item, which may carry a new ip, replaces the
                            // app-wide selection before the success step is posted.
                            WAApplication.instance.selectedDevice = connectedDevice;
                            Activity current = getActivity();
                            if (current instanceof LinkDeviceAddActivity) {
                                ((LinkDeviceAddActivity)current).setCurrentDevice(connectedDevice);
                            }
                            // Stops the loop after this pass; the property request below is still
                            // sent one more time.
                            running = false;
                            notifyConnectSuccess();

                        } else {

                            LogsUtil.logVerbose("DIRECT-LINK"," FragDirectAlmostDone_Android_O  WifiStatusThread--- device online success: " + connectedDevice.ssidName + " has not connected to internet");
                        }


                        // 设置设备路由器的连接状态
                        DeviceSettingAction.getDevicePropertyEx(connectedDevice, new DeviceSettingAction.IDevicePropertyRequest() {

                            @Override
                            public void onDevicePropertyLoaded(String s, DeviceProperty deviceProperty) {
                                LogsUtil.logVerbose("DIRECT-LINK"," FragDirectAlmostDone_Android_O  WifiStatusThread--- requestDeviceProperty onSuccess netstat:" + deviceProperty.netStatus);
                                // Stores the loaded property on connectedDevice; a later pass
                                // reads netStatus from the object that getDevice returns.
                                connectedDevice.deviceProperty = deviceProperty;
                            }

                            @Override
                            public void onDevicePropertyError(Throwable error) {
                                LogsUtil.logVerbose("DIRECT-LINK"," FragDirectAlmostDone_Android_O  WifiStatusThread--- requestDeviceProperty onFailed: " + error.getLocalizedMessage());

                            }


                        });
                    } else {
                        // 用户还没有重连设备地址
                        LogsUtil.logVerbose("DIRECT-LINK"," FragDirectAlmostDone_Android_O  WifiStatusThread--- device not online, go on...");
                    }
                }

            }
            // Reached only when running turns false; the timeout path returns earlier with its own
            // log line.
            LogsUtil.logVerbose("DIRECT-LINK"," FragDirectAlmostDone_Android_O  WifiStatusThread--- finished");
        };

    };

}
