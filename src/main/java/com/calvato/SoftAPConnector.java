/*
 * Provisions a device through its own Wi-Fi access point and then returns the phone to the
 * original network. connectToAp records the current connection, password, saved configuration and
 * Wi-Fi IP in apItem, then switches to the device network and polls until it has an address there.
 * Once it is joined, a worker thread sends the credentials by HTTP GET with retries. Both outcomes
 * go through rollbackConnection, which reconnects with the saved configuration and, after a
 * successful send, starts a device matcher. Results reach the caller through connectListener, and
 * the polling loops sleep on the calling thread for tens of seconds.
 */
package com.calvato;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.util.Log;

import com.calvato.searchdevice.SSDPSearchExecutor;
import com.calvato.wificonfig.Wifi;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

public class SoftAPConnector {

    private WifiManager wifiManager;
    private Context context;
    /**
     * Names the device network. connectToAp uses it only when no scanResult has been set.
     */
    private String ssid = "";
    private volatile boolean finished = false;
    /**
     * Passed by reference to each SoftApDeviceMatcher created in startMSearch, so the connector
     * and the matcher read the same flag.
     */
    private volatile AtomicBoolean aborted = new AtomicBoolean(false);
    private SoftApItem apItem;
    /**
     * When set, this takes priority over a lookup by the ssid field in connectToAp.
     */
    private ScanResult scanResult;
    SSDPSearchExecutor ssdpExecutor = null;

    private ISoftApConnectListener connectListener;

    private BufferedWriter logWriter = null;


    /**
     * @param context 上下文
     */
    public SoftAPConnector(Context context) {
        this.context = context;
        // The service comes from the application context, so the WifiManager holds no reference to
        // the passed context.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }


    /**
     * @param ssid 握手的wifi的ssid
     */
    public void setSsid(String ssid) {
        this.ssid = ssid;
    }


    /**
     * @return 任务是否被终止了
     */
    private boolean isAborted() {
        return aborted.get();
    }

    /**
     * @param scanResult 选择的 wifi
     */
    public synchronized void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }


    /**
     * @param connectListener 回调
     */
    public void setConnectListener(ISoftApConnectListener connectListener) {
        this.connectListener = connectListener;
    }


    private ScanResult findScanResult(String ssid) {
        return WifiScanUtils.matchScanResult(ssid,context);
    }


    /**
     * 连接用户选择的 ap
     *
     * @param ssid 指定的wifi名称
     * @param pwd  密码
     */
    public void connectToAp(String ssid, String pwd) {
        // The connection active at call time is treated as the access point to hand to the device,
        // so this must be called while the phone is still on that network.
        WifiInfo apInfo = WifiScanUtils.getConnectionInfo(context);
        String apIP = WifiScanUtils.getWifiIp(context);

        SoftApScanResult softApScanResult = SoftApScanResult.fromWifiInfo(apInfo);
        if (softApScanResult == null) {
            logMessage("1、当前  ap 连接不存在");
            notifyError("1、当前  ap 连接不存在");
            return;
        }

        String ssidDiffer = this.ssid;
        // A preset scanResult wins; otherwise the device network is looked up by the ssid field,
        // not by the ssid parameter, which names the access point.
        ScanResult targetRes = this.scanResult != null ? this.scanResult : WifiScanUtils.getScanResult(context, ssidDiffer);
        if (targetRes == null) {
            logMessage("2、当前  wifi 连接不存在");
            notifyError("2、当前  wifi 连接不存在");
            return;
        }

        if (apIP == null) {
            logMessage("2、当前  wifi 连接 IP 不存在");
            notifyError("2、当前  wifi 连接 IP 不存在");
            return;
        }

        // Looked up by the ssid parameter; this saved configuration is what rollbackConnection
        // later reconnects with.
        WifiConfiguration configuration = WifiScanUtils.getWifiConfiguration(context, ssid);
        if (configuration == null) {
            logMessage("2、当前  wifi 连接  WifiConfiguration 不存在");
            notifyError("2、当前  wifi 连接 WifiConfiguration 不存在");
            return;
        }
        // apItem pairs the current connection, with pwd stored as its label, and the device's scan
        // result, plus the configuration and the pre-switch Wi-Fi IP that is later sent to the
        // device.
        apItem = new SoftApItem();
        apItem.setApResult(softApScanResult);
        SoftApScanResult sta2 = SoftApScanResult.fromScanResult(targetRes);
        apItem.setSpeakerResult(sta2);
        softApScanResult.setLabel(pwd);
        apItem.setConfiguration(configuration);
        apItem.setIp(apIP);

        // Runs on this thread and blocks through all of the polling below.
        connectToSpeaker();

    }

    //连接设备音箱
    private void connectToSpeaker() {
        writeLog("开始连接音箱设备...");
        logMessage("connectToSpeaker...");
        // Re-resolves the device network by SSID so the join uses a fresh ScanResult; null means
        // it is no longer found.
        ScanResult scanResult = findScanResult(apItem.getSpeakerResult().getSsid());
        logMessage("------wifi---connect ok ---" + (scanResult == null));

        if (scanResult == null) {
            logMessage("3、当前  wifi 对应的 scanResult 连接不存在");
            notifyError("3、当前  wifi scanResult 连接不存在");
            return;
        }

        // -1 is the failure value checked here. The id is kept so that a successful send can
        // remove this network.
        final int networkId = Wifi.connectToNetwork(context, scanResult.SSID);
        Log.i("", "networkId: " + networkId);
        if (networkId == -1) {
            logMessage("错误，切换音箱网络失败");
            notifyError("错误，切换音箱网络失败");
            return;
        }

        // 等待连接返回
        try {
            // A fixed 2 s pause before polling. An interrupt only prints the stack trace, and
            // polling continues.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // 循环查询当前网络是否以正确连上音箱的WiFi
        for (int i = 0; i <= 40; i++) {

            String ip = WifiScanUtils.getWifiIp(context);


            // An address beginning with "10.10" is the only condition taken as being joined to the
            // device network.
            if (ip != null && ip.startsWith("10.10")) {
                writeLog("连接音箱设备设备成功，IP：" + ip);
                SoftApScanResult softApScanResult  = apItem.getApResult();
                // Captured as finals before the thread starts: the original connection's SSID and
                // password, the current gateway as the HTTP host, and the pre-switch IP from
                // apItem.
                final String mAuthSsid = WifiScanUtils.formatSsid(softApScanResult.getSsid());
                final String mAuthPwd = softApScanResult.getLabel();
                final String localIP = WifiScanUtils.getGatewayIp(context);
                final String speakerIP = apItem.getIp();
                new Thread() {
                    @Override
                    public void run() {
                        EasylinkStopProxy.sendEasylinkStop(System.getProperty("speaker.setup.host", "10.10.10.254"));
                        writeLog("发送 HTTP-GET connect ap 指令...");
                        sendHttpConnectAp(localIP, mAuthSsid, mAuthPwd, speakerIP, new ISoftApConnectListener() {
                            @Override
                            public void onSuccess(int code, String message) {
                                logMessage("4、------send http get connect ap success ---" + message);
                                Log.i("M_SEARCH","SOFTAPCONNECTOR-sendHttpConnectAp-success...");
                                writeLog("发送SSID和PWD给音箱去连接AP请求成功");

                                // The device network is removed only on success, using the id
                                // returned by connectToNetwork, and this happens before switching
                                // back.
                                WifiScanUtils.removeNetwork(context, networkId);
                                // true makes the rollback go on to startMSearch once the phone is
                                // back on the access point.
                                rollbackConnection("http ok", true);

                            }

                            @Override
                            public void onFailure(String message) {
                                logMessage("4、------send http get connect ap  failure ---" + message);
                                writeLog("发送SSID和PWD给音箱去连接AP请求失败");

                                // After a failed send, the rollback reports success with code 2
                                // instead of starting a search.
                                rollbackConnection("http failure", false);
                            }
                        });
                    }
                }.start();
                // Stops polling as soon as the worker thread starts; connectToSpeaker returns
                // without waiting for it.
                break;
            } else {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            // Checked after the sleep, so the 41st miss ends the loop. notifyError fires before
            // rollbackConnection, which may then also call onSuccess with code 2, so the listener
            // can see both callbacks.
            if (i == 40) {
                logMessage("获取不到音箱Wifi网络IP地址");
                notifyError("获取不到音箱Wifi网络IP地址");
                writeLog("连接音箱设备失败，原因：获取不到音箱Wifi网络IP地址");

                rollbackConnection("http failure", false);
                return;
            }
        }
    }


    private void writeLog(String string) {
        // Opens an appending writer on a file in external storage the first time. If that throws,
        // logWriter stays null and the next call tries again.
        if (logWriter == null) {
            try {
                File log = new File(Environment.getExternalStorageDirectory().getPath() + File.separator + "muzo-test.txt");
                logWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(log, true)));           /**设置文件  追加写数据*/
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        StringBuffer sb = new StringBuffer();
        // Each call formats the current time as yyyy-MM-dd HH:mm:ss and builds the line with a
        // CRLF ending.
        String tmp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        sb.append(tmp + " ");
        sb.append(string + "\r\n");

    }


    /**
     * 不论成功或失败，回滚到用户选择之前的网络
     */
    private void rollbackConnection(String tag, boolean hasMSearch) {
        // Blocks the calling thread: the HTTP worker on the send path, or the caller of
        // connectToAp after the join timeout.
        Log.e("CCC", "doRollbackConnection...");

        WifiConfiguration apWifiConfiguration = apItem.getConfiguration();
        // Re-reads the stored configuration for the same SSID only to log both network ids; the
        // reconnect itself uses apWifiConfiguration.
        WifiConfiguration checkWifiConfiguration = WifiScanUtils.getWifiConfiguration(context, apWifiConfiguration.SSID);
        logMessage("--------------------" + apWifiConfiguration.SSID + "," + apWifiConfiguration.networkId + " , " + checkWifiConfiguration.SSID + "," + checkWifiConfiguration.networkId + ",--------------------");
        logMessage("7、------wifi---connect ap fail,但是尝试通过WifiConfiguration重连" + tag);

        WifiScanUtils.connectWithConfiguration(context, apWifiConfiguration);
        // 循环查询当前网络是否以正确连回路由器
        for (int i = 0; i <= 30; i++) {

            String ip = WifiScanUtils.getWifiIp(context);
            Log.i("GET_WIFI_IP","IP: " + ip + " MAC: " + apItem.getSpeakerResult().getBssid());
            if (ip != null && !ip.startsWith("0")) {
                // An address alone is not enough, because it may belong to another network; the
                // SSID must equal the configuration's SSID string exactly.
                if (!WifiScanUtils.getConnectionInfo(context).getSSID().equals(apWifiConfiguration.SSID)) {
                    Log.i("GET_WIFI_IP","当前没有连回到路由器");
                    WifiScanUtils.connectWithConfiguration(context,apWifiConfiguration);
                    try {
                        Thread.sleep(5000);
                    }catch (InterruptedException e){
                        e.printStackTrace();
                    }
                    continue;
                }

                WifiInfo wifiInfo = WifiScanUtils.getConnectionInfo(context);
                Log.i("doRollbackConnection","当前连接的WIFI：  SSID: " + wifiInfo.getSSID() + " BSSID: " + wifiInfo.getBSSID());
                writeLog("当前连接的WIFI：  SSID: " + wifiInfo.getSSID() + " BSSID: " + wifiInfo.getBSSID() + " hasMSearch: " + hasMSearch);

                // On the send-success path the result is left to the device search; otherwise the
                // rollback itself is reported as success with code 2.
                if (hasMSearch){
                    startMSearch();
                }else{
                    notifySuccess(2,ErrorSoftApCode.MSG_ROLLBACK_SUCCESS.toString());
                }
                return;
            } else {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only when all 31 polls end without returning.
        logMessage("获取不到路由器网络IP地址");
        notifyError("获取不到路由器网络IP地址");

    }

    private void startMSearch() {

        //等待三秒，等待ap切换成功
        try {
            // A fixed 3 s pause gives the phone time to settle on the access point before the
            // search starts.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        logMessage("6、------wifi---connect ap ok --- delayed 5 seconds to m-search");

        // If aborted during the pause, this returns with no callback at all.
        if (isAborted())
            return;


        // The matcher gets the same AtomicBoolean, so an abort also stops its loop. It matches
        // against the device's scan result, not the access point.
        SoftApDeviceMatcher softApDeviceMatcher = new SoftApDeviceMatcher(aborted, apItem.getSpeakerResult(), context);
        softApDeviceMatcher.setConnectListener(new ISoftApConnectListener() {
            @Override
            public void onSuccess(int code, String message) {
                logMessage("7、------wifi---connect finished--- device connected to ap");
                Log.i("M_SEARCH","SOFTAPCONNECTOR SUCCESS...");
                notifySuccess(code, message);
            }

            @Override
            public void onFailure(String message) {
                logMessage("7、------wifi---connect finished--- device disconnected to ap");
                writeLog("搜索设备超时");
                // Prefixes the timeout code to the matcher's message.
                notifyError(ErrorSoftApCode.ERROR5_SEARCH_DEVICE_TIMEOUT_FAILURE + " ," + message);
            }
        });
        // Starts the matcher's own thread, so startMSearch returns at once.
        softApDeviceMatcher.startMatching();
    }

    private void notifyError(String message) {
        // The listener field is read at call time, so a listener set after the run starts receives
        // the later notifications.
        if (connectListener != null) {
            connectListener.onFailure(message);
        }
    }

    private void notifySuccess(int code, String message) {
        if (connectListener != null)
            connectListener.onSuccess(code, message);
    }

    private static void logMessage(String message) {

        LogAp.log(message);
    }

    /**
     * @param localIp 本地
     * @param ssid    ssid
     * @param pwd     password
     * @param ip      ip
     */
    private void sendHttpConnectAp(String localIp, String ssid, String pwd, String ip, ISoftApConnectListener listener) {
        // SSID and password are turned into bytes with the platform default charset before
        // encoding. The command joins the encoded SSID, the encoded password and ip with colons.
        String auth_ssid = WifiScanUtils.encodeBytes(ssid.getBytes());
        String auth_password = WifiScanUtils.encodeBytes(pwd.getBytes());
        String command = "wlanConnectHideApEx:" + auth_ssid + ":" + auth_password + ":" + ip;
        String httpGetUrl = "http://" + localIp + "/httpapi.asp?command=" + command;
        // 日志中不输出密码
        logMessage("wlanConnectHideAp:" + "http://" + localIp + "/httpapi.asp?command=wlanConnectHideApEx:" + auth_ssid + ":***:" + ip);
        String response = null;
        int times = 0;
        // times starts at 0 and the check is times <= 5, so there are up to 6 attempts, each
        // followed by a 1.5 s sleep if it fails, including the last one.
        while (times <= 5) {
            times++;
            response = httpGet(httpGetUrl);
            if (response != null) {
                break;
            } else {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        logMessage("----sendHttpConnectAp  over ----" + (response == null));
        writeLog("----sendHttpConnectAp  over ---- response is null: " + (response == null));

        // The listener is called on the thread running this method, which here is the worker
        // thread from connectToSpeaker.
        if (listener != null) {
            if (response == null) {
                listener.onFailure(" send http wlan connect ap failure");
            } else {
                listener.onSuccess(1, " send http wlan connect ap success");
            }
        }
    }


    private String httpGet(String url) {

        HttpURLConnection Connection = null;
        URL mUrl = null;
        // Returns "OK" only for status 200. Any other status, or an exception from URL parsing,
        // connect or read, gives null, which sendHttpConnectAp treats as a failed attempt to
        // retry.
        int responseCode = -1;
        String resultStr = null;
        try {
            mUrl = new URL(url);
            Connection = (HttpURLConnection) mUrl.openConnection();
            // Each attempt can take up to 30 s to connect plus 30 s to read.
            Connection.setConnectTimeout(30 * 1000);
            Connection.setReadTimeout(30 * 1000);
            Connection.setRequestMethod("GET");
            Connection.connect();


            responseCode = Connection.getResponseCode();
            logMessage("CODE: " + responseCode);
            Log.i("RESPONSE_CODE", "CODE: " + responseCode);
            if (responseCode == HttpURLConnection.HTTP_OK) {
                resultStr = "OK";
            }
        } catch (Exception e) {
            writeLog("sendHttpConnectAp 发生异常，原因："+e.getMessage());
            e.printStackTrace();
        } finally {
            if (Connection != null) {
                try {
                    // Runs in finally on both paths, and any exception from disconnect is
                    // swallowed.
                    Connection.disconnect();
                } catch (Exception e) {

                }
            }
        }
        return resultStr;
    }
}
