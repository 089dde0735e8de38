/*
 * Shows a looping connect animation while the selected device is told to join a chosen access
 * point, then polls until the device reports itself online or a timeout passes. onCreateView binds
 * the views and starts the animation and the ApcliConfigAction.connectAp request right away. It
 * also sets the hint image from the model choice held in FragEasyLinkBackBase.currentStep. A
 * successful request starts one WifiStatusThread, which looks the device up by uuid every 2.5
 * seconds. Each result is posted through uiHandler so LinkDeviceAddActivity switches to the
 * success or failure step on the main thread. State shared with other screens lives in static
 * LinkDeviceAddActivity fields and in WAApplication.instance.selectedDevice.
 */
package com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.fabriq;

import android.app.Activity;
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
import com.galsaza.view.pagesmsccontent.easylink.direct_ez_android_o.FragDirectLinkBase;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.fabriq.FragEasyLinkBackBase;

public class FragFabriqDirectConnecting extends FragDirectLinkBase implements IInitView {
    private Activity activity;
    private View rootView = null;
    private ImageView animImage;
    private ImageView hintImage;
    private TextView hintText1;
    private TextView hintText2;
    Resources resources = WAApplication.instance.getResources();
    /**
     * Bound to the main looper and used only through post(), so background results reach the
     * activity on the UI thread; handleMessage adds nothing of its own.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Captured from WAApplication.instance.selectedDevice when the connect starts; its ip
     * addresses the connect request and its uuid is what the polling thread searches for.
     */
    DeviceItem deviceItem = null;
    /**
     * Stays null until the first successful connect response and is reset to null in
     * onDestroyView.
     */
    WifiStatusThread wifiStatusThread = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout is kept across view recreation, but the three calls below still run
        // each time, so a recreated view binds again and sends a new connect request.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_fabriq_direct_connecting, null);
        }
        activity = getActivity();
        // Binds the views and also starts the connection, so it must run before updateHintImage,
        // which uses hintImage.
        loadProductList();
        updateHintImage();
        initData();
        return rootView;
    }

    public void loadProductList() {

        animImage = (ImageView) rootView.findViewById(R.id.vimg1);
        hintImage = (ImageView) rootView.findViewById(R.id.vimg2);
        hintText1 = (TextView) rootView.findViewById(R.id.txt_hint1);
        hintText2 = (TextView) rootView.findViewById(R.id.txt_hint2);

        startAnimationAndConnect();

    }

    public void updateHintImage() {
        Drawable drawHint = null;
        // currentStep is 1 after RIFF and 2 after CHORUS on the device list page; any other value
        // leaves drawHint null and clears the hint image.
        if (FragEasyLinkBackBase.currentStep == 1) {
            drawHint = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_connectprocess_fabriq_005");
        } else if (FragEasyLinkBackBase.currentStep == 2) {
            drawHint = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, "deviceaddflow_connectprocess_fabriq_005_1");
        }
        hintImage.setImageDrawable(drawHint);
    }

    public void initData() {

        initPlaceholder();
    }

    private void initPlaceholder() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void startAnimationAndConnect() {
        deviceItem = WAApplication.instance.selectedDevice;
        // With no selected device nothing starts: the animation stays still, no request is sent
        // and no step change ever happens.
        if (deviceItem != null) {

            // The cast requires vimg1's drawable to be an AnimationDrawable; setOneShot(false)
            // keeps it looping until the screen changes. The scan item and the activity's wifiName
            // value are then handed to connectAp, which passes them as ap and pass.
            AnimationDrawable d = (AnimationDrawable) animImage.getDrawable();
            if (d != null) {
                d.setOneShot(false);
                d.start();
            }

            // connect
            connectAp(LinkDeviceAddActivity.selectedApScanItem, ((LinkDeviceAddActivity) getActivity()).wifiName);

        }
    }

    private void connectAp(final ApScanItem ap, String pass) {
        // The SSID is held as hex and decoded here only for the log line.
        String ssidName = ByteIntConverter.hexToString(ap.ssid);
        LogsUtil.logVerbose("DIRECT-LINK", " FragFabriqDirectConnecting  connectAp--- deviceName " + deviceItem.name + ", tartgetSSID = " + ssidName);
        ApcliConfigAction.connectAp(deviceItem.ip, ap, pass, new IOkHttpRequestCallback() {

            @Override
            public void onSuccess2(Object result) {
                super.onSuccess2(result);
                LogsUtil.logVerbose("DIRECT-LINK", " FragFabriqDirectConnecting  ApcliConfigAction.connectAp onSuccess");
                // Only one polling thread is started per view, even if the success callback fires
                // twice.
                if (wifiStatusThread == null) {
                    wifiStatusThread = new WifiStatusThread();
                    wifiStatusThread.start();
                }
            }

            @Override
            public void onError2(Exception e) {
                super.onError2(e);
                LogsUtil.logVerbose("DIRECT-LINK", " FragFabriqDirectConnecting  ApcliConfigAction.connectAp onFailure: " + e.getLocalizedMessage());
                // The error callback is moved to the UI thread through the activity captured in
                // onCreateView, and getActivity is checked again because the fragment may have
                // been detached in the meantime.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (!(getActivity() instanceof LinkDeviceAddActivity)) {
                            return;
                        }
                        // The shared static flag is cleared before the failure step is shown.
                        LinkDeviceAddActivity.isWifiConnected = false;
                        // jump to failuer connect
                        ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
                    }
                });
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LogsUtil.logVerbose("DIRECT-LINK", " FragFabriqDirectConnecting onDestroyView");
        // Polling stops at the end of its current sleep rather than at once, since the flag is
        // only read at the top of the loop. The reference is dropped, so a new view polls again.
        if (wifiStatusThread != null) {
            wifiStatusThread.setRunning(false);
            wifiStatusThread = null;
        }
    }

    private void notifyConnectSuccess() {
        // Posts to the same main-looper handler the polling thread used for setCurrentDevice just
        // before, so queue order runs setCurrentDevice first and the step change second.
        Handler mainLooper = uiHandler;
        mainLooper.post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && getActivity() instanceof LinkDeviceAddActivity) {
                    // isWifiConnected is set to true only on this path; the polling timeout shows
                    // the failure step without touching it.
                    LinkDeviceAddActivity.isWifiConnected = true;
                    // jump to succeeded connect
                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_SUCCESS);
                }
            }
        });
    }

    class WifiStatusThread extends Thread {
        /**
         * Read only at the top of the loop, so clearing it ends polling after the current pass,
         * including its sleep and property request.
         */
        private boolean running = true;

        public void setRunning(boolean running) {
            this.running = running;
        }

        @Override
        public void run() {
            // Set to -1 so the 60 second window starts at the first check, not at thread start.
            // That check comes after two 2.5 s sleeps, so the timeout fires about 65 s after the
            // thread starts.
            long elapsedTime = -1;

            // The DLNA services are shut down once, before the first wait.
            WAApplication.shutdownDlnaServices();
            try {
                // An interrupt only prints a stack trace; it does not stop the thread, which goes
                // on to the loop.
                Thread.sleep(2500);
            } catch (InterruptedException exc) {
                exc.printStackTrace();
            }

            while (running) {
                try {
                    Thread.sleep(2500);
                } catch (InterruptedException exc) {
                    exc.printStackTrace();
                }

                // exceed 60s
                if (elapsedTime > 0 && System.currentTimeMillis() - elapsedTime > 60000) {
                    // On timeout the failure step is posted only if the fragment is still attached
                    // at this moment, and the thread returns without the closing "finished" log at
                    // the end of run.
                    if (getActivity() != null) {
                        LogsUtil.logVerbose("DIRECT-LINK", " FragFabriqDirectConnecting  WifiStatusThread---    timeout 60s");
                        LogsUtil.logVerbose("DIRECT-LINK", " FragFabriqDirectConnecting  WifiStatusThread--- finished");
                        // jump to failuer connect
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() instanceof LinkDeviceAddActivity) {
                                    ((LinkDeviceAddActivity) getActivity()).goToStep(LinkDeviceAddActivity.STEPLINK.LINK_DIRECT_CONNECT_FAILED);
                                }
                            }
                        });
                    }
                    return;
                } else {
                    // check connected wifi
                    String currSSID = WAApplication.stripQuotes(WifiResultsUtil.getConnectionInfo().getSSID());

                    if (elapsedTime < 0) {
                        elapsedTime = System.currentTimeMillis();
                    }
                    String logWifi = " FragFabriqDirectConnecting  WifiStatusThread--- connected to wifi: " +
                            currSSID + "  pass " + (System.currentTimeMillis() - elapsedTime) + "ms";
                    // The current SSID and elapsed time are only logged; success depends only on
                    // the device lookup below.
                    LogsUtil.logVerbose("DIRECT-LINK", logWifi);

                    // check connected device
                    DeviceItem foundDevice = WAUpnpDeviceManager.getInstance().getDevice(deviceItem.uuid);
                    // The device is found by the uuid of the item chosen at the start, so it must
                    // show up again in the UPnP manager after it joins the new network.
                    if (foundDevice != null) {
                        // check connected status
                        int netStat = foundDevice.deviceProperty.netStatus;
                        String logNetstatus = " FragFabriqDirectConnecting  WifiStatusThread--- netstat: " + netStat + " ip: " + foundDevice.ip;
                        LogsUtil.logVerbose("DIRECT-LINK", logNetstatus);
                        // Only netStatus 2 counts as success; any other value is logged and
                        // polling continues.
                        if (netStat == 2) {

                            String log = " FragFabriqDirectConnecting  WifiStatusThread--- device online success: " + foundDevice.ssidName + " netstat: " + netStat + "   ip:" + foundDevice.ip;
                            LogsUtil.logVerbose("DIRECT-LINK", log);
                            // The application-wide selection is replaced from this background
                            // thread, and the activity gets the same item through the posted
                            // setCurrentDevice.
                            WAApplication.instance.selectedDevice = foundDevice;
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (getActivity() instanceof LinkDeviceAddActivity) {
                                        ((LinkDeviceAddActivity) getActivity()).setCurrentDevice(foundDevice);
                                    }
                                }
                            });
                            // Ends the loop after this pass; the property request below is still
                            // sent once more.
                            running = false;
                            notifyConnectSuccess();
                        } else {
                            // not connected to internet
                            String log = " FragFabriqDirectConnecting  WifiStatusThread--- device online success: " + foundDevice.ssidName + " has not connected to internet";
                            LogsUtil.logVerbose("DIRECT-LINK", log);
                        }

                        // Refreshes the properties asynchronously and writes them onto
                        // foundDevice, so a later pass sees the new netStatus if the manager
                        // returns the same object.
                        DeviceSettingAction.getDevicePropertyEx(foundDevice, new DeviceSettingAction.IDevicePropertyRequest() {
                            @Override
                            public void onDevicePropertyLoaded(String tag, DeviceProperty property) {
                                LogsUtil.logVerbose("DIRECT-LINK", " FragFabriqDirectConnecting  WifiStatusThread--- requestDeviceProperty onSuccess netstat:" + property.netStatus);
                                foundDevice.deviceProperty = property;
                            }

                            @Override
                            public void onDevicePropertyError(Throwable error) {
                                LogsUtil.logVerbose("DIRECT-LINK", " FragFabriqDirectConnecting  WifiStatusThread--- requestDeviceProperty onFailed: " + error.getLocalizedMessage());
                            }
                        });

                    } else {
                        // devices has not been found, continue...
                        LogsUtil.logVerbose("DIRECT-LINK", " FragFabriqDirectConnecting  WifiStatusThread--- device not online, go on...");
                    }

                }
            }
            // Reached only after running was cleared, by a success or by onDestroyView.
            LogsUtil.logVerbose("DIRECT-LINK", " FragFabriqDirectConnecting  WifiStatusThread--- finished");
        }
    }


}
