/*
 * Drives phone-side Wi-Fi provisioning of a device and reports progress to one listener. Each
 * start call stores the target SSID, password and listener, then hands the device to a lazily
 * created DuerlinkWifiManager along with a callback object. On success, that callback picks a
 * follow-up by device version. Version 2 rejoins the phone to the target network and runs LAN
 * discovery for the recorded device id, version 3 polls internet reachability, and BLE central
 * mode reports success at once. Every outcome is posted as a Message to a main-thread Handler,
 * which relays it only while a listener is set. The settings live in shared fields, so a second
 * start overwrites the first run's values.
 */
package com.baidu.duer.smartmate.duerlink.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.duerlink.bean.DuerApDevice;
import com.baidu.duer.smartmate.duerlink.bean.DuerBleDevice;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.duerlink.config.impl.DuerlinkWifiManager;
import com.baidu.duer.smartmate.duerlink.config.impl.IDuerlinkApWifiListener;
import com.baidu.duer.smartmate.duerlink.config.impl.IDuerlinkBleWifiListener;
import com.baidu.duer.smartmate.duerlink.discovery.DuerlinkLanDiscoveryManager;
import com.baidu.duer.smartmate.duerlink.discovery.DuerlinkLanDiscoveryMode;
import com.baidu.duer.smartmate.duerlink.discovery.IDuerlinkLanDiscoveryListener;
import com.baidu.duer.smartmate.duerlink.utils.DuWifiManager;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.DuerSDK;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * duer网络配置管理类
 */
@NotProguard
public class DuerlinkConfigManager {

    /**
     * Milliseconds the BLE version-2 path gives the phone to join the target network.
     */
    private static final int WIFI_CONNECTION_TIMEOUT = 60000;

    /**
     * Milliseconds (60 s); bounds the version-3 reachability polling loop and is also the join
     * timeout on the AP version-2 path.
     */
    private static final int NETWORK_AVAILABLE_TIMEOUT = 60000;

    /**
     * Milliseconds (4 minutes) handed to LAN discovery once the phone is back on the target
     * network.
     */
    private static final int UDP_DISCOVER_TIMEOUT = 240000;

    /**
     * wifi已配置.
     */
    private static final int WIFI_CONFIGURED = 0;

    /**
     * 已经连接到目标热点.
     */
    private static final int CONNECTED_TO_TARGET_AP = 1;

    /**
     * 找到了目标设备.
     */
    private static final int FOUND_TARGET_DEVICE = 2;


    /**
     * 配网失败.
     */
    private static final int CONFIG_FAIL = 100;

    /**
     * 配网成功，设备可用.
     */
    private static final int CONFIG_SUCCESS = 200;

    /**
     * Application context taken in the constructor, so the manager never holds on to an Activity.
     */
    private Context mContext = null;

    /**
     * Receiver of all outcomes; read only on the main thread by the handler, and cleared by
     * stopConfig, which drops any messages still queued.
     */
    private IDuerlinkConfigListener mConfigListener = null;

    /**
     * Created on the first version-2 success and then reused; the discovery mode is applied only
     * when it is created.
     */
    private DuerlinkLanDiscoveryManager lanDiscoveryManager = null;

    /**
     * Created lazily by whichever start call runs first, and kept for later runs and for
     * stopConfig.
     */
    private DuerlinkWifiManager wifiWrapper = null;

    /**
     * Kept together with mPassword so the background threads can rejoin the phone to the same
     * network after provisioning.
     */
    private String mSsid = null;

    private String mPassword = null;

    /**
     * Read only when the discovery manager is first created; only the soft-AP start overload sets
     * it.
     */
    private DuerlinkLanDiscoveryMode mDiscoveryMode = DuerlinkLanDiscoveryMode.MULTICAST;

    /**
     * Device id reported on Wi-Fi success; LAN discovery results are matched against it.
     */
    private String currDeviceId = null;

    //针对ble central情况做特殊处理
    private boolean mIsBleCentral = false;

    // 所有涉及UI的操作，通过本Handler在主线程执行
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        // Casts msg.obj according to msg.what: the three progress codes carry a
        // DuerlinkConfigState, CONFIG_FAIL carries a DuerlinkError and CONFIG_SUCCESS carries a
        // DuerDevice, so every sender must pair them this way or the cast throws. Returning false
        // lets the Handler's own handleMessage run as well.
        @Override
        public boolean handleMessage(Message msg) {
            // Checked at delivery time on the main thread, so a message posted before stopConfig
            // but delivered after it reaches no one.
            if (mConfigListener != null) {
                switch (msg.what) {
                    case WIFI_CONFIGURED:
                    case CONNECTED_TO_TARGET_AP:
                    case FOUND_TARGET_DEVICE:
                        DuerlinkConfigState state = (DuerlinkConfigState) msg.obj;
                        mConfigListener.onStateChanged(state);
                        break;
                    case CONFIG_FAIL:
                        DuerlinkError error = (DuerlinkError) msg.obj;
                        mConfigListener.onFail(error);
                        break;
                    case CONFIG_SUCCESS:
                        DuerDevice device = (DuerDevice) msg.obj;
                        mConfigListener.onSuccess(device);
                        break;
                    default:
                        break;
                }
            }
            return false;
        }
    });

    /**
     * Keeps only the application context; context must not be null.
     */
    public DuerlinkConfigManager(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * Same as the full overload, using multicast discovery.
     */
    public void startConfig(final DuerApDevice device, final String ssid, final String password,
                            IDuerlinkConfigListener listener) {
        startConfig(device, ssid, password, DuerlinkLanDiscoveryMode.MULTICAST, listener);
    }

    /**
     * Starts soft-AP provisioning. It stores the credentials, discovery mode and listener, and
     * DuerlinkApWifiListenerImpl then receives the Wi-Fi manager's result.
     */
    public void startConfig(final DuerApDevice device, final String ssid, final String password,
                            final DuerlinkLanDiscoveryMode mode, final IDuerlinkConfigListener listener) {
        if (wifiWrapper == null) {
            wifiWrapper = new DuerlinkWifiManager(mContext);
        }

        mSsid = ssid;
        mPassword = password;
        mDiscoveryMode = mode;
        mConfigListener = listener;
        wifiWrapper.startConfig(device, mSsid, mPassword, new DuerlinkApWifiListenerImpl());
    }

    /**
     * Starts BLE provisioning with the device acting as peripheral; mDiscoveryMode keeps whatever
     * value an earlier call set, multicast by default.
     */
    public void startConfig(DuerBleDevice device, final String ssid, final String password,
                            final IDuerlinkConfigListener listener) {
        if (wifiWrapper == null) {
            wifiWrapper = new DuerlinkWifiManager(mContext);
        }

        mSsid = ssid;
        mPassword = password;
        mConfigListener = listener;
        wifiWrapper.startConfig(device, mSsid, mPassword, new DuerlinkBleWifiListenerImpl());
    }

    /**
     * Convenience form: the -1 values and the null device id go straight on to
     * DuerlinkWifiManager.
     */
    public void startConfigBleCentral(String ssid, String password, IDuerlinkConfigListener listener) {
        startConfigBleCentral(ssid, password, (byte) -1, null, -1, -1, listener);
    }

    public void startConfigBleCentral(String ssid, String password, byte authType, String deviceId, int interval, int timeout, IDuerlinkConfigListener listener) {
        if (wifiWrapper == null) {
            wifiWrapper = new DuerlinkWifiManager(mContext);
        }

        mSsid = ssid;
        mPassword = password;
        mConfigListener = listener;
        // Makes the BLE success callback report CONFIG_SUCCESS directly, skipping the network join
        // and discovery steps; stopConfig clears it.
        this.mIsBleCentral = true;

        wifiWrapper.startConfigBleCentral(mSsid, mPassword, authType, deviceId, interval, timeout, new DuerlinkBleWifiListenerImpl());
    }

    /**
     * Stops the Wi-Fi manager's run and detaches the listener. Worker threads already started and
     * any LAN discovery keep running, but their messages find no listener.
     */
    public void stopConfig() {
        if (wifiWrapper != null) {
            wifiWrapper.stopConfig();
        }
        mConfigListener = null;
        mIsBleCentral = false;
    }


    /**
     * Checks internet reachability by running the system ping once against a fixed public host
     * with a 5-second deadline. It reads all of the output for the log, then treats exit code 0 as
     * reachable. An IOException or an interruption yields false. The call blocks, so it is only
     * used from worker threads.
     */
    private boolean isNetworkAvailable(Context mContext) {
        BufferedReader reader = null;
        StringBuffer appendOutput = null;
        boolean result = false;
        try {
            Process process = Runtime.getRuntime()
                    .exec("ping -c 1 -w 5 www.baidu.com");
            InputStream input = process.getInputStream();
            reader = new BufferedReader(new InputStreamReader(input));
            String str = "";
            appendOutput = new StringBuffer();
            // The output is drained before waitFor, so the child process cannot stall on a full
            // pipe.
            while ((str = reader.readLine()) != null) {
                appendOutput.append(str);
            }
            ConsoleLogger.logInfo(DuerlinkConfigManager.class, "ping return ============" + appendOutput.toString());

            int ret = process.waitFor();
            if (ret == 0) {
                result = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return result;
    }

      /**
       * Callback for soft-AP provisioning; it only posts messages or starts worker threads, so
       * listener calls always happen on the main thread.
       */
      private class DuerlinkApWifiListenerImpl implements IDuerlinkApWifiListener {
        @Override
        public void onSuccess(DuerApDevice device) {
            // Recorded before any follow-up starts, because discovery matches on it.
            currDeviceId = device.getDeviceId();
            ConsoleLogger.logInfo(DuerlinkConfigManager.class, "config wifi success, currDeviceId = " + currDeviceId);
            Message msg = mHandler.obtainMessage(DuerlinkConfigManager.WIFI_CONFIGURED);
            msg.obj = DuerlinkConfigState.WIFI_CONFIGURED;
            msg.sendToTarget();

            // Version 2 continues with rejoin and discovery, version 3 with a reachability wait;
            // any other version stops after WIFI_CONFIGURED and sends nothing more.
            if (device.getVersion() == 2) {
                new Thread(() -> {
                    DuWifiManager connector = new DuWifiManager(mContext);
                    // Blocks this worker thread until the phone joins the target network or 60 s
                    // pass.
                    boolean success = connector.connectToWifi(mSsid, mPassword,NETWORK_AVAILABLE_TIMEOUT);
                    if (success) {
                        Message msg1 = mHandler.obtainMessage(DuerlinkConfigManager.CONNECTED_TO_TARGET_AP);
                        msg1.obj = DuerlinkConfigState.CONNECTED_TO_TARGET_AP;
                        msg1.sendToTarget();

                        // Created here on a worker thread and reused by later runs.
                        if (lanDiscoveryManager == null) {
                            lanDiscoveryManager = new DuerlinkLanDiscoveryManager(mContext);
                            lanDiscoveryManager.setDiscoveryMode(mDiscoveryMode);
                        }
                        lanDiscoveryManager.startDiscovery(UDP_DISCOVER_TIMEOUT, new
                                DuerlinkLanDiscoveryListenerImpl());
                    } else {
                        Message msg2 = mHandler.obtainMessage(DuerlinkConfigManager.CONFIG_FAIL);//TODO 超时不应该报连接热点失败
                        msg2.obj = DuerlinkError.WIFI_CONNECT_AP_FAIL;
                        msg2.sendToTarget();
                    }
                }).start();
            } else if (device.getVersion() == 3) {
                new Thread(() -> {
                    // Each pass runs a ping (up to about 5 s) and sleeps 1 s on failure, and the
                    // 60 s check runs only after a pass, so the wait can overshoot. For example, a
                    // failure that finishes at 59.5 s still starts one more pass.
                    long t1 = System.currentTimeMillis();
                    ConsoleLogger.logDebug(DuerlinkConfigManager.class, "wait network available");
                    do {
                        if (!isNetworkAvailable(mContext)) {
                            try {
                                // An interrupted sleep just moves on to the next check.
                                Thread.sleep(1000);
                            } catch (Exception e) {
                            }
                        } else {
                            ConsoleLogger.logDebug(DuerlinkConfigManager.class, "network is available");
                            Message msg1 = mHandler.obtainMessage(DuerlinkConfigManager.CONFIG_SUCCESS);
                            // Builds the device from the ids the provisioning step returned,
                            // recording its config version and app protocol version 3.
                            DuerDevice duerDevice = DuerSDK.getDuerDevice(device.getDeviceId(), device.getClientId());
                            duerDevice.setConfigNetworkVersion(device.getVersion());
                            duerDevice.setAppProtocolVersion((byte) 3);
                            msg1.obj = duerDevice;
                            msg1.sendToTarget();
                            return;
                        }
                    } while (System.currentTimeMillis() - t1 < NETWORK_AVAILABLE_TIMEOUT);

                    Message msg2 = mHandler.obtainMessage(DuerlinkConfigManager.CONFIG_FAIL);
                    msg2.obj = DuerlinkError.NETWORK_NOT_AVAILABLE;
                    msg2.sendToTarget();
                }).start();
            }
        }

        @Override
        public void onFail(DuerApDevice device, DuerlinkError error) {
            // Forwards the Wi-Fi manager's error to the listener unchanged.
            Message msg = mHandler.obtainMessage(DuerlinkConfigManager.CONFIG_FAIL);
            msg.obj = error;
            msg.sendToTarget();
        }
    }

    /**
     * Mirrors the soft-AP callback, except for the central-mode shortcut and the join timeout
     * constant.
     */
    private class DuerlinkBleWifiListenerImpl implements IDuerlinkBleWifiListener {
        @Override
        public void onSuccess(DuerBleDevice device) {
            currDeviceId = device.getDeviceId();
            ConsoleLogger.logInfo(DuerlinkConfigManager.class, "config wifi success, currDeviceId = " + currDeviceId);
            Message msg = mHandler.obtainMessage(DuerlinkConfigManager.WIFI_CONFIGURED);
            msg.obj = DuerlinkConfigState.WIFI_CONFIGURED;
            msg.sendToTarget();

            // In central mode there is no network wait or discovery; success follows
            // WIFI_CONFIGURED immediately.
            if (mIsBleCentral) {
                Message msg1 = mHandler.obtainMessage(DuerlinkConfigManager.CONFIG_SUCCESS);
                DuerDevice duerDevice = DuerSDK.getDuerDevice(device.getDeviceId(), "clientId");
                duerDevice.setAppProtocolVersion((byte) 3);
                msg1.obj = duerDevice;
                msg1.sendToTarget();
            } else {
                if (device.getVersion() == 2) {
                    new Thread(() -> {
                        DuWifiManager connector = new DuWifiManager(mContext);
                        // Same 60 s value as the AP path, under a different constant.
                        boolean success = connector.connectToWifi(mSsid, mPassword,WIFI_CONNECTION_TIMEOUT);
                        if (success) {
                            Message msg1 = mHandler.obtainMessage(DuerlinkConfigManager.CONNECTED_TO_TARGET_AP);
                            msg1.obj = DuerlinkConfigState.CONNECTED_TO_TARGET_AP;
                            msg1.sendToTarget();

                            if (lanDiscoveryManager == null) {
                                lanDiscoveryManager = new DuerlinkLanDiscoveryManager(mContext);
                                lanDiscoveryManager.setDiscoveryMode(mDiscoveryMode);
                            }
                            lanDiscoveryManager.startDiscovery(UDP_DISCOVER_TIMEOUT, new
                                    DuerlinkLanDiscoveryListenerImpl());
                        } else {
                            Message msg2 = mHandler.obtainMessage(DuerlinkConfigManager.CONFIG_FAIL);
                            msg2.obj = DuerlinkError.WIFI_CONNECT_AP_FAIL;
                            msg2.sendToTarget();
                        }
                    }).start();
                } else if (device.getVersion() == 3) {
                    new Thread(() -> {
                        long t1 = System.currentTimeMillis();
                        ConsoleLogger.logDebug(DuerlinkConfigManager.class, "wait network available");
                        do {
                            if (!isNetworkAvailable(mContext)) {
                                try {
                                    Thread.sleep(1000);
                                } catch (Exception e) {
                                }
                            } else {
                                ConsoleLogger.logDebug(DuerlinkConfigManager.class, "network is available");
                                Message msg1 = mHandler.obtainMessage(DuerlinkConfigManager.CONFIG_SUCCESS);
                                DuerDevice duerDevice = DuerSDK.getDuerDevice(device.getDeviceId(), device.getClientId());
                                duerDevice.setConfigNetworkVersion(device.getVersion());
                                duerDevice.setAppProtocolVersion((byte) 3);
                                msg1.obj = duerDevice;
                                msg1.sendToTarget();
                                return;
                            }
                        } while (System.currentTimeMillis() - t1 < NETWORK_AVAILABLE_TIMEOUT);

                        Message msg2 = mHandler.obtainMessage(DuerlinkConfigManager.CONFIG_FAIL);
                        msg2.obj = DuerlinkError.NETWORK_NOT_AVAILABLE;
                        msg2.sendToTarget();
                    }).start();
                }
            }
        }

        @Override
        public void onFail(DuerBleDevice device, DuerlinkError error) {
            Message msg = mHandler.obtainMessage(DuerlinkConfigManager.CONFIG_FAIL);
            msg.obj = error;
            msg.sendToTarget();
        }
    }

    /**
     * Matches discovered devices against currDeviceId; devices with other ids are ignored, and the
     * first match decides the outcome.
     */
    private class DuerlinkLanDiscoveryListenerImpl implements IDuerlinkLanDiscoveryListener {
        @Override
        public void onDiscovery(DuerDevice device) {
            ConsoleLogger.logInfo(DuerlinkConfigManager.class, "Discovery " + device.toString());
            ConsoleLogger.logInfo(DuerlinkConfigManager.class, "currDeviceId = " + currDeviceId);
            // Only the device provisioned in this run counts.
            if (device != null && device.getDeviceId().equals(currDeviceId)) {
                // Marks the device as configured through the version-2 flow before it is handed to
                // the listener.
                device.setConfigNetworkVersion((byte) 2);

                // 停止发现
                if (lanDiscoveryManager != null) {
                    // Discovery is stopped on the first match.
                    lanDiscoveryManager.stopDiscovery();
                }

                // 解析版本
                if (device.getAppProtocolVersion() == 2 || device.getAppProtocolVersion() == 3) {
                    // App protocol versions 2 and 3 are accepted: FOUND_TARGET_DEVICE and then
                    // CONFIG_SUCCESS are queued in that order on the main thread.
                    Message msg = mHandler.obtainMessage(DuerlinkConfigManager.FOUND_TARGET_DEVICE);
                    msg.obj = DuerlinkConfigState.FOUND_TARGET_DEVICE;
                    msg.sendToTarget();

                    ConsoleLogger.logInfo(DuerlinkConfigManager.class, "found target device");
                    Message msg2 = mHandler.obtainMessage(DuerlinkConfigManager.CONFIG_SUCCESS);
                    msg2.obj = device;
                    msg2.sendToTarget();
                } else {
                    // Any other app protocol version ends the run with a failure, even though the
                    // device was found.
                    Message msg2 = mHandler.obtainMessage(DuerlinkConfigManager.CONFIG_FAIL);
                    msg2.obj = DuerlinkError.WIFI_CONFIG_PROTOCOL_VERSION_NOT_SUPPORTED;
                    msg2.sendToTarget();
                }
            }
        }

        @Override
        public void onDiscoveryFail(DuerlinkError error) {
            // Discovery errors pass straight through as CONFIG_FAIL.
            Message msg = mHandler.obtainMessage(DuerlinkConfigManager.CONFIG_FAIL);
            msg.obj = error;
            msg.sendToTarget();
        }

        @Override
        public void onDiscoveryComplete(List<DuerDevice> devicesList) {
            boolean isFound = false;
            if (devicesList != null) {
                for (DuerDevice device : devicesList) {
                    if (device.getDeviceId().equals(currDeviceId)) {
                        isFound = true;
                        break;
                    }
                }
            }
            if (!isFound) {
                Message msg = mHandler.obtainMessage(DuerlinkConfigManager.CONFIG_FAIL);
                msg.obj = DuerlinkError.LAN_DISCOVERY_TARGET_DEVICE_NOT_FOUND;
                msg.sendToTarget();
            }
        }
    }
}
