/*
 * Builds device HTTP API commands that tell a speaker to join a Wi-Fi access point or a master
 * device's network, or to report its wireless connection state. Each method puts a colon-separated
 * command into an httpapi.asp URL on the target IP and sends it with OkHttpUtils.getWithHeaders
 * and the default headers. Passwords are sent as hex from ByteIntConverter, and so are SSIDs for
 * master connections, while the verbose log stops before the pwd field.
 */
package com.galsaza.action;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.ByteIntConverter;
import com.galsaza.utils.okhttp.IOkHttpRequestCallback;
import com.galsaza.utils.okhttp.OkHttpDataUtil;
import com.galsaza.utils.okhttp.OkHttpUtils;

public class ApcliConfigAction {

    /**
     * Sends wlanConnectApEx to devIP using the scanned SSID, channel, auth and encryption; here
     * the SSID goes in as plain text, not hex. The caller's callback receives the outcome.
     */
    public static void connectAp(String devIP, ApScanItem scanItem, String password,
                                 IOkHttpRequestCallback callback) {
        String ssid = scanItem.ssid;
        String channel = scanItem.channel + "";

        String auth = scanItem.auth;
        String encry = scanItem.encryption;
        String pwdHex = null;
        // scanItem.encryption must be non-null for this comparison. Exactly "NONE" forces auth
        // OPEN and an empty password whatever the scan reported; any other value sends the hex of
        // the password's default-charset bytes, so password must be non-null then.
        if (scanItem.encryption.equals("NONE")) {
            encry = "NONE";
            auth = "OPEN";
            pwdHex = "";
        } else {
            String pwd = password;
            byte[] pwdBytes = pwd.getBytes();
            pwdHex = ByteIntConverter.toHexString(pwdBytes);
            encry = scanItem.encryption;
            auth = scanItem.auth;
        }

        String params = "wlanConnectApEx:ssid=" + ssid + ":ch=" + channel + ":auth=" + auth + ":encry=" + encry + ":pwd=" + pwdHex + ":chext=1";
        String url = "http://" + devIP + "/httpapi.asp?command=" + params;
        // the password part of the command is left out of the log
        LogsUtil.logVerbose("APP-UI", "connectAp wlanConnectAp:" + url.substring(0, url.lastIndexOf(":pwd=")));
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), url, callback);
    }

    /**
     * Tells targetDevice to join masterDevice's network using the master's SSID, channel and psk,
     * with the SSID and password hex upper-cased and chext set to 0.
     */
    public static void connectMasterAp(DeviceItem targetDevice, DeviceItem masterDevice) {
        final DeviceProperty masterProperty = masterDevice.deviceProperty;

        String targetIP = targetDevice.ip;
        String masterSsid = masterProperty.ssid;
        String masterChannel = masterProperty.wifiChannel;
        byte[] ssidBytes = masterSsid.getBytes();
        String ssidHex = ByteIntConverter.toHexString(ssidBytes).toUpperCase();

        String masterPwd = masterProperty.psk;

        String auth = "";
        String encry = "";
        // Security is chosen only by whether the psk is empty: empty gives OPEN/NONE, anything
        // else gives WPA2PSK/AES; the master's own auth type is not read.
        if (masterPwd.length() == 0) {
            auth = "OPEN";
            encry = "NONE";
        } else {
            auth = "WPA2PSK";
            encry = "AES";
        }

        byte[] pwdBytes = masterPwd.getBytes();

        String pwdHex = ByteIntConverter.toHexString(pwdBytes).toUpperCase();


        String params = "ConnectMasterAp" + ":ssid=" + ssidHex + ":ch=" + masterChannel + ":auth=" + auth + ":encry=" + encry + ":pwd=" + pwdHex + ":chext=0";
        String url = "http://" + targetIP + "/httpapi.asp?command=" + params;
        // the password part of the command is left out of the log
        LogsUtil.logVerbose("APP-UI", "connect ConnectMasterAp:" + url.substring(0, url.lastIndexOf(":pwd=")));
        // The callback only passes results on to the base class methods, so the caller learns
        // nothing of success or failure.
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object data) {
                super.onSuccess2(data);
            }

            @Override
            public void onError2(Exception error) {
                super.onError2(error);
            }
        });
    }

    /**
     * The request goes to slaveDevice's IP with masterDevice's IP embedded in it. The SSID,
     * channel and psk come from myDevice's properties, not from slaveDevice's. The hex here is not
     * upper-cased, and chext is 1.
     */
    public static void connectMultiroomAp(DeviceItem masterDevice, DeviceItem slaveDevice, DeviceItem myDevice) {
        String slaveDeviceIP = slaveDevice.ip;
        String masterDeviceIP = masterDevice.ip;
        final DeviceProperty slaveProperty = myDevice.deviceProperty;

        String slaveSsid = slaveProperty.ssid;
        String slaveChannel = slaveProperty.wifiChannel;
        byte[] ssidBytes = slaveSsid.getBytes();
        String ssidHex = ByteIntConverter.toHexString(ssidBytes);

        String slavePwd = slaveProperty.psk;

        String auth = "";
        String encry = "";
        // Same rule as for master connections: an empty psk gives OPEN/NONE, and any other psk
        // gives WPA2PSK/AES.
        if (slavePwd.length() == 0) {
            auth = "OPEN";
            encry = "NONE";
        } else {
            auth = "WPA2PSK";
            encry = "AES";
        }

        byte[] pwdBytes = slavePwd.getBytes();

        String pwdHex = ByteIntConverter.toHexString(pwdBytes);

        // Gives the form multiroom:ConnnectAP:<master
        // ip>:ConnectMasterAp:ssid=<hex>:ch=<channel>:auth=...:encry=...:pwd=<hex>:chext=1.
        String params = "multiroom:ConnnectAP:" + masterDeviceIP + ":ConnectMasterAp" + ":ssid=" + ssidHex + ":ch=" + slaveChannel + ":auth=" + auth + ":encry=" + encry + ":pwd=" + pwdHex + ":chext=1";
        String url = "http://" + slaveDeviceIP + "/httpapi.asp?command=" + params;
        // the password part of the command is left out of the log
        LogsUtil.logVerbose("APP-UI", "connect multiroom:ConnnectAP " + url.substring(0, url.lastIndexOf(":pwd=")));
        OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), url, new IOkHttpRequestCallback() {
            @Override
            public void onSuccess2(Object data) {
                super.onSuccess2(data);
            }

            @Override
            public void onError2(Exception error) {
                super.onError2(error);
            }

        });
    }

    /**
     * When devIP is null, no request is sent and the callback is never called.
     */
    public static void getCurrentWirelessConnect(String devIP, IOkHttpRequestCallback callback) {
        if (devIP != null) {
            String url = String.format("http://%s/httpapi.asp?command=GetCurrentWirelessConnect", devIP);
            LogsUtil.logVerbose("APP-UI", "getCurrentWirelessConnect url " + url);
            OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), url, callback);
        }
    }

    /**
     * Like getCurrentWirelessConnect, this skips both the request and the callback when devIP is
     * null.
     */
    public static void getConnectState(String devIP, IOkHttpRequestCallback callback) {
        if (devIP != null) {
            String url = String.format("http://%s/httpapi.asp?command=wlanGetConnectState", devIP);
            LogsUtil.logVerbose("APP-UI", "getConnectState url " + url);
            OkHttpUtils.getWithHeaders(OkHttpDataUtil.defaultParams(), url, callback);
        }
    }
}
