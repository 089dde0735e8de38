/*
 * Shows the direct-link connecting screen and runs a background poller. The poller waits for the
 * chosen device to report network status 2, then moves the hosting LinkDeviceAddActivity to its
 * success step, or to its failed step once about 60 seconds of polling have passed. onCreateView
 * binds the views, starts the looping animation and the poller when
 * WAApplication.instance.selectedDevice is set, and picks the status image from
 * FragEasyLinkBackBase.currentStep. The poller shares objItem and the running flag with the
 * fragment and reaches the UI only by posting Runnables to mHandler; onDestroyView clears the flag
 * and drops the thread.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.action.DeviceSettingAction;
import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.app.IInitView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.service.WAUpnpDeviceManager;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragEasyLinkBackBase;

public class FragFabriqDirectResearch extends FragDirectLinkBase implements IInitView {
    private android.app.Activity mContext;
    private View mView = null;
    Resources res = WAApplication.instance.getResources();
    private ImageView imgAnim;
    private TextView textWifiName;
    private ImageView imgStatus;
    /**
     * Bound to the main looper, so Runnables that WifiStatusThread posts here run on the UI
     * thread, where goToStep and getActivity checks belong; the handleMessage override adds
     * nothing, and this file uses only post().
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

        }
    };
    /**
     * Filled from WAApplication.instance.selectedDevice in startConnectionCheck; the poller reads
     * only its uuid, to look up the live device on each pass.
     */
    DeviceItem objItem = null;
    private TextView textWifiPassword;

    /**
     * Null whenever no poller belongs to the current view, which is what startStatusThread tests
     * before creating one.
     */
    WifiStatusThread wifiStatusThread = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across calls, so a second onCreateView rebinds the same
        // widgets instead of inflating again.
        if (mView == null) {
            mView = inflater.inflate(R.layout.frag_fabriq_direct_connecting, null);
        }

        mContext = getActivity();
        loadProductList();
        setupListeners();
        setupContent();
        return mView;
    }

    /**
     * Must run before setupListeners, because imgStatus is assigned here and used there; it also
     * starts the poller as a side effect.
     */
    public void loadProductList() {

        imgAnim = (ImageView) mView.findViewById(R.id.vimg1);
        imgStatus = (ImageView) mView.findViewById(R.id.vimg2);
        textWifiName = (TextView) mView.findViewById(R.id.txt_hint1);
        textWifiPassword=(TextView)mView.findViewById(R.id.txt_hint2);

        startConnectionCheck();
    }

    /**
     * Only currentStep values 1 and 2 pick an image; any other value leaves drawable null, so the
     * status image is cleared.
     */
    public void setupListeners(){
        Drawable drawable = null;
        if (FragEasyLinkBackBase.currentStep == 1) {
            drawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_connectprocess_fabriq_005");

        } else if (FragEasyLinkBackBase.currentStep == 2) {
            drawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_connectprocess_fabriq_005_1");
        }
        imgStatus.setImageDrawable(drawable);
    }

    public void setupContent(){
        initExtras();
    }
    private void initExtras() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }



    /**
     * Nothing is animated or polled when no device was selected. The cast requires vimg1's
     * drawable in the layout to be an AnimationDrawable, or a ClassCastException is thrown;
     * setOneShot(false) makes it loop until the view goes away.
     */
    private void startConnectionCheck(){
        objItem = WAApplication.instance.selectedDevice;

        if (objItem != null) {

            AnimationDrawable anim = (AnimationDrawable) imgAnim.getDrawable();
            if (anim != null) {
                anim.setOneShot(false);
                anim.start();
            }

            startStatusThread();
        }

    }

    private void startStatusThread() {
        // This guard keeps a view from starting a second poller; onDestroyView drops the stopped
        // one, so a new view starts its own.
        if (wifiStatusThread == null) {
            wifiStatusThread = new WifiStatusThread();
            wifiStatusThread.start();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogsUtil.logUi("DIRECT-LINK"," FragFabriqDirectResearch onDestroyView");
        if (wifiStatusThread != null) {
            // This clears the loop flag and drops the reference. A sleep in progress still
            // finishes, so the thread may take one more pass before it exits.
            wifiStatusThread.setRunning(false);
            wifiStatusThread = null;
        }
    }

    // 直连——正在连接路由器界面
    class WifiStatusThread extends Thread {
        /**
         * Cleared from the UI thread through setRunning and by the thread itself on success; the
         * loop reads it once per pass, after the sleep.
         */
        private boolean running = true;

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            // 等待连接Wi-Fi

            long startTime = -1;
            // DLNA services are shut down once before polling, and a first 2.5 s wait runs before
            // the loop's own 2.5 s wait; an interrupt during either sleep is only logged and
            // polling goes on.
            WAApplication.shutdownDlnaServices();
            try {
                Thread.sleep(2500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            while (running) {
                try {
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // 1. online ? 2. netstat == 2 ? success

                if (startTime > 0 && System.currentTimeMillis() - startTime > 60000) {
                    // The failed step is posted only while attached and checked again inside the
                    // Runnable, since the fragment can detach before it runs; the thread returns
                    // either way.
                    if (getActivity() != null) {
                        LogsUtil.logUi("DIRECT-LINK"," FragFabriqDirectResearch  WifiStatusThread---    timeout 60s");
                        LogsUtil.logUi("DIRECT-LINK"," FragFabriqDirectResearch  WifiStatusThread--- finished");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    ((LinkDeviceAddActivity)getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
                                }
                            }
                        });
                    }
                    return;
                }
                // The SSID feeds only the log line below; success never depends on it.
                String ssid = WAApplication.stripQuotes(WifiResultsUtil.getConnectionInfo().getSSID());

                if(startTime < 0)
                    startTime = System.currentTimeMillis();

                LogsUtil.logUi("DIRECT-LINK"," FragFabriqDirectResearch  WifiStatusThread--- connected to wifi: " + ssid + " " + " pass " + (System.currentTimeMillis() - startTime) + "ms");
                // A null result means the device has not been discovered yet, so the pass ends
                // without requesting its properties.
                final DeviceItem device = WAUpnpDeviceManager.getInstance().getDevice(objItem.uuid);
                if (null == device) {
                    LogsUtil.logUi("DIRECT-LINK"," FragFabriqDirectResearch  WifiStatusThread--- device not online, go on...");
                    continue;
                }

                // This reads the cached deviceProperty, which the asynchronous request below
                // replaces for a later pass, so the first reading may be stale.
                int netstat = device.deviceProperty.netStatus;
                LogsUtil.logUi("DIRECT-LINK"," FragFabriqDirectResearch  WifiStatusThread--- netstat: " + netstat + " ip: " + device.ip);
                // Status 2 counts as success: the device becomes the app-wide and activity
                // selection, the loop flag is cleared and success is posted. One more property
                // request is still sent below before the loop exits.
                if (netstat == 2) {
                    LogsUtil.logUi("DIRECT-LINK"," FragFabriqDirectResearch  WifiStatusThread--- device online success: " + device.ssidName + " netstat: " + netstat + "   ip:" + device.ip);
                    WAApplication.instance.selectedDevice = device;
                    android.app.Activity activity = getActivity();
                    if (activity != null) {
                        ((LinkDeviceAddActivity) activity).setCurrentDevice(device);
                    }
                    running = false;
                    notifyDirectConnectSuccess();
                } else {
                    LogsUtil.logUi("DIRECT-LINK"," FragFabriqDirectResearch  WifiStatusThread--- device online success: " + device.ssidName + " has not connected to internet");
                }
                // The callback swaps in the fresh deviceProperty that the next pass reads; a
                // failed request is only logged.
                DeviceSettingAction.getDevicePropertyEx(device, new DeviceSettingAction.IDevicePropertyRequest() {
                    @Override
                    public void onDevicePropertyLoaded(String result, DeviceProperty deviceProperty) {
                        LogsUtil.logUi("DIRECT-LINK"," FragFabriqDirectResearch  WifiStatusThread--- requestDeviceProperty onSuccess netstat:" + deviceProperty.netStatus);
                        device.deviceProperty = deviceProperty;
                    }

                    @Override
                    public void onDevicePropertyError(Throwable error) {
                        LogsUtil.logUi("DIRECT-LINK"," FragFabriqDirectResearch  WifiStatusThread--- requestDeviceProperty onFailed: " + error.getLocalizedMessage());
                    }
                });
            }
            LogsUtil.logUi("DIRECT-LINK"," FragFabriqDirectResearch  WifiStatusThread--- finished");
        }
    }

    /**
     * Runs on the main thread through mHandler. The static isWifiConnected flag is set before
     * goToStep, and only when the host is a LinkDeviceAddActivity.
     */
    private void notifyDirectConnectSuccess() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
                    LinkDeviceAddActivity.isWifiConnected = true;
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_SUCCESS);
                }
            }
        });
    }

}
