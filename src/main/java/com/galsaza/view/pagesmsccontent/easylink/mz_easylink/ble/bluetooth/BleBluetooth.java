/*
 * Runs a BLE Wi-Fi provisioning session. It scans for devices whose parsed brand name contains
 * "linkp", connects over GATT to the chosen device, then writes a phone-info command and after it
 * a Wi-Fi command built from the stored ssid and password, both to one characteristic. Most steps
 * are chained through the Handler with fixed delays: connect after 500 ms, service discovery 1 s
 * after the link comes up, the MTU request 3 s after notifications are enabled, and the first
 * write 2 s after a successful MTU change or when a 3 s MTU wait runs out. Device notifications
 * come back through IBleConnCallback. Events arrive only once setBleConnCallback has been called,
 * so set it before connect.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.galsaza.action.log.print_log.LogsUtil;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.callback.IBleConnCallback;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.callback.IBleScanCallback;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.entity.BLEDeviceEntity;
import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.utils.BLEUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class BleBluetooth {
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * created this object. All delayed steps, message codes 1 to 3 and closeGatt run there.
     */
    private Handler                         handler;
    private BluetoothManager                bluetoothManager;
    private BluetoothAdapter                bluetoothAdapter;
    /**
     * Set by connectGatt and cleared only inside the runnable that closeGatt posts, so it can stay
     * non-null for a short time after a close is requested.
     */
    private BluetoothGatt                   gatt                  = null;
    private BluetoothDevice device                = null;

    /**
     * Set in onServicesDiscovered. Both send methods dereference it, so they can only run after
     * discovery has found it.
     */
    private BluetoothGattCharacteristic writeCharacteristic  = null;
    private BluetoothLeScanner                           leScanner;
    private Context                         appContext;
    private String                          ssid;
    private String                          password;
    private IBleConnCallback bleConnCallback;
    private IBleScanCallback bleScanCallback;
    /**
     * Stays true for the whole 10 s scan window, so further startScan calls are ignored until that
     * window ends.
     */
    private boolean                         scanning              = false;
    /**
     * True from the first STATE_CONNECTED until the link drops or disconnect is called. It decides
     * whether a disconnect is retried or reported.
     */
    private boolean                         connected             = false;
    /**
     * Counts disconnects that happen before any connection succeeds. The sixth one (6 > 5) stops
     * the retries.
     */
    private int                             retryCount            = 0;
    private final int                       maxRetries            = 5;
    /**
     * Tells the 3 s MTU wait whether onMtuChanged has already succeeded.
     */
    private boolean  mtuChanged = false;
    /**
     * False while the phone-info write is pending and true once the Wi-Fi write has been issued.
     * onCharacteristicWrite uses it to send the Wi-Fi command only after the phone-info write
     * completes, and to keep the Wi-Fi payload out of the log.
     */
    private boolean writeInProgress;
    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            for (ScanResult scanResult : results) {
                LogsUtil.logVerbose("BLE-SETUP", "onBatchScanResults: " + scanResult.getDevice().getName());
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            // The brand name is parsed from the raw advertisement bytes. A device is reported only
            // if it has a name, its brand name contains "linkp" and a scan callback is set.
            String brandname = BLEUtil.parseBrandName(result.getScanRecord().getBytes());
            LogsUtil.logVerbose("BLE-SETUP", "BRANDNAME: " + brandname + " DEVICE: " + result.getDevice()
                    .getAddress() + " NAME: " + result.getDevice().getName());
            if (!TextUtils.isEmpty(result.getDevice().getName()) && brandname.contains("linkp") && bleScanCallback != null) {
                BLEDeviceEntity entity = new BLEDeviceEntity(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes(), brandname);
                bleScanCallback.onDeviceFound(entity);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }
    };

    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            LogsUtil.logVerbose("BLE-SETUP", "发现设备：" + device.getName());
            // The pre-Lollipop scan path uses the same filter as onScanResult.
            String brandname = BLEUtil.parseBrandName(scanRecord);
            if (!TextUtils.isEmpty(device.getName()) && brandname.contains("linkp") && bleScanCallback != null) {
                BLEDeviceEntity entity = new BLEDeviceEntity(device, rssi, scanRecord, brandname);
                bleScanCallback.onDeviceFound(entity);
            }
        }
    };

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt gatt,
                                            int status, int newState) {
            LogsUtil.logVerbose("BLE-SETUP", "BleBluetooth onConnectionStateChange status: " + status + " newState: " + newState);
            // The flag is set before discovery, so a later drop counts as a lost link rather than
            // a failed attempt. Discovery waits 1 s, while onConnecting fires at once.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                LogsUtil.logVerbose("BLE-SETUP", "BleBluetooth onConnectionStateChange 启动服务发现成功");
                connected = true;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogsUtil.logVerbose("BLE-SETUP", "启动服务发现:" + gatt.discoverServices());
                    }
                }, 1000);
                if (bleConnCallback != null) {
                    bleConnCallback.onConnecting();
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                LogsUtil.logVerbose("BLE-SETUP", "BleBluetooth onConnectionStateChange 启动服务发现失败，连接已断开");
                // Runs before either branch so that the next connection does not reuse cached
                // service data.
                refreshGattCache();
                // Example with maxRetries 5: disconnects 1 to 5 each wait 1 s, close the GATT and
                // reconnect after a further 500 ms. The sixth disconnect closes the GATT and
                // reports onDisconnected.
                if (!connected) {
                    retryCount += 1;
                    if (retryCount > maxRetries) {
                        closeGatt();
                        if (bleConnCallback != null) {
                            bleConnCallback.onDisconnected();
                        }
                        return;
                    }
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeGatt();
                            retryConnect();
                        }
                    }, 1000);
                } else {
                    // A link that was already up and then dropped is reported once, with no retry.
                    connected = false;
                    // previous connection was dropped
                    closeGatt();
                    if (bleConnCallback != null) {
                        bleConnCallback.onDisconnected();
                    }
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt,
                                         int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LogsUtil.logVerbose("BLE-SETUP", "BleBluetooth 成功发现服务");
                // A missing characteristic reports onConnectFailed and a missing service reports
                // onTimeout. Either way the handshake stops there.
                BluetoothGattService linkplayService = gatt.getService(UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb"));
                if (linkplayService != null) {
                    writeCharacteristic = linkplayService.getCharacteristic(
                            UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb"));
                    if (writeCharacteristic == null) {
                        LogsUtil.logVerbose("BLE-SETUP", "BleBluetooth " + "The write characteristic is null");
                        if (bleConnCallback != null) {
                            bleConnCallback.onConnectFailed("The write characteristic is null");
                        }
                        return;
                    }
                    // Enables notifications locally and writes ENABLE_NOTIFICATION_VALUE to every
                    // descriptor, so that device replies reach onCharacteristicChanged.
                    BleBluetooth.this.gatt.setCharacteristicNotification(writeCharacteristic, true);
                    List<BluetoothGattDescriptor> descriptors = writeCharacteristic.getDescriptors();
                    for (BluetoothGattDescriptor descriptor : descriptors) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        BleBluetooth.this.gatt.writeDescriptor(descriptor);
                    }
                    // Message 2 sends the MTU request after 3 s.
                    handler.sendEmptyMessageDelayed(2, 3000);//BLE请求属性变换
                } else {
                    bleConnCallback.onTimeout();
                }
            } else {
                LogsUtil.logVerbose("BLE-SETUP", "服务发现失败，错误码为:" + status);
                if (bleConnCallback != null) {
                    bleConnCallback.onConnectFailed("服务发现失败");
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // When the phone-info write completes, writeInProgress is false and the Wi-Fi command
            // is sent. When the Wi-Fi write completes, it is true and the chain ends. A write with
            // a non-success status sends nothing further.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // the connection info carries the Wi-Fi password, so only the phone info is logged
                LogsUtil.logVerbose("BLE-SETUP",
                        "BleBluetooth onCharacteristicWrite BLE传输手机信息成功 " + (writeInProgress ? "" : new String(characteristic.getValue())));
                //成功写入手机信息后，传输刚刚扫描到的wifi的密码等信息
                if (!writeInProgress) {
                    sendConnectionInfo();
                }

            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LogsUtil.logVerbose("BLE-SETUP", "BleBluetooth onCharacteristicRead BLE读取成功" + characteristic
                        .getValue() + " " + new String(characteristic.getValue()));
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // A payload starting with LP0.1:NETRES:DHCPOK:IP goes to onConnectResult. Any other
            // payload, including an empty one, goes to onConnected. Both are parsed by
            // BLEUtil.parseConnResult.
            String result = new String(characteristic.getValue());
            LogsUtil.logVerbose("BLE-SETUP", "BleBluetooth onCharacteristicChanged, data:" + result);
            if (!TextUtils.isEmpty(result) && result.startsWith("LP0.1:NETRES:DHCPOK:IP")) {
                if (bleConnCallback != null) {
                    bleConnCallback.onConnectResult(BLEUtil.parseConnResult(result));
                }
            } else {
                if (bleConnCallback != null) {
                    bleConnCallback.onConnected(BLEUtil.parseConnResult(result));
                }
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, final int mtu, final int status) {
            super.onMtuChanged(gatt, mtu, status);
            LogsUtil.logVerbose("BLE-SETUP", "BleBluetooth onMtuChanged  , status:" + status + " mtu: " + mtu);
            // On success, mtuChanged stops the 3 s wait from sending message 3, and message 3 is
            // scheduled here after 2 s. On failure, onConnectFailed is reported, but mtuChanged
            // stays false, so the wait still sends message 3.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mtuChanged = true;
                handler.sendEmptyMessageDelayed(3, 2000);
            } else {
                if (bleConnCallback != null) {
                    bleConnCallback.onConnectFailed("MtuChanged");
                }
            }
        }

    };

    public BleBluetooth(Context context) {
        // Keeps the application context, which outlives any Activity passed in.
        appContext = context.getApplicationContext();
        bluetoothManager = (BluetoothManager) appContext.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        initHandler();
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Message 1 means the scan window has ended. Message 2 requests an MTU of 200 and
                // starts the 3 s wait. Message 3 sends the phone info.
                switch (msg.what) {
                    case 1:
                        if (bleScanCallback != null) {
                            bleScanCallback.onScanStarted();
                        }
                        break;
                    case 2:
                        if (gatt != null) {
                            gatt.requestMtu(200);
                        }
                        scheduleMtuTimeout();
                        break;
                    case 3:
                        dispatchPendingSend();
                        break;

                }
            }
        };
    }

    /**
     * If no successful MTU callback arrives within 3 s, message 3 is sent so the write still goes
     * ahead.
     */
    private void scheduleMtuTimeout() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!mtuChanged) {
                    handler.sendEmptyMessage(3);
                }
            }
        }, 3000);
    }

    public void startScan() {
        beginScan();
    }

    /**
     * The scan uses an empty filter list, so every advertisement reaches the callbacks, which do
     * the filtering. After a fixed 10 s it calls stopScan and sends message 1, which reports
     * onScanStarted.
     */
    private void beginScan() {
        if (!scanning) {
            scanning = true;
            LogsUtil.logVerbose("BLE-SETUP", "startScaning ");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (leScanner == null) {
                    leScanner = bluetoothAdapter.getBluetoothLeScanner();
                }
                leScanner.startScan(createScanFilters(),
                        createScanSettings(), scanCallback);
            } else {
                bluetoothAdapter.startLeScan(leScanCallback);
            }

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanning = false;
                    stopScan();
                    handler.sendEmptyMessage(1);
                }

            }, 10 * 1000);
        }
    }

    /**
     * The stop call is issued only when the scanner, callback and adapter exist and the adapter is
     * on. The scanning flag is not cleared here, only by the 10 s runnable.
     */
    public void stopScan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            LogsUtil.logVerbose("BLE-SETUP", "BleBluetooth stopScan mBluetoothLeScanner: " + leScanner);
            if (leScanner != null && scanCallback != null && bluetoothAdapter != null) {
                if (bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON) {
                    leScanner.stopScan(scanCallback);
                }
            }
        } else {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    }

    public void setBleScanCallback(IBleScanCallback callback) {
        this.bleScanCallback = callback;
    }

    public void clearBleScanCallback() {
        this.bleScanCallback = null;
    }

    public void setBleConnCallback(IBleConnCallback callback) {
        this.bleConnCallback = callback;
    }

    /**
     * Stores the target and credentials first. If a link is already up, only these values change,
     * and the Wi-Fi command uses whatever is stored at the moment it is built.
     */
    public void connect(final BluetoothDevice device, final String ssid, final String password) {
        LogsUtil.logVerbose("BLE-SETUP", "BleBluetooth 开始BLE连接");
        this.device = device;
        this.ssid = ssid;
        this.password = password;

        if (!connected) {
            connectGatt();
        }
    }


    public void disconnect() {
        connected = false;
        closeGatt();
    }

    /**
     * Posted to the handler, so disconnect, close and clearing the field happen after any steps
     * already queued.
     */
    private void closeGatt() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gatt != null) {
                    LogsUtil.logVerbose("BLE-SETUP", "关闭GATT...");
                    gatt.disconnect();
                    gatt.close();
                    gatt = null;
                }
            }
        });
    }

    /**
     * Target of message 3. If there is no GATT, it reports onConnectFailed instead of writing.
     */
    private void dispatchPendingSend() {
        if (gatt != null) {
            sendPhoneInfo();
        } else {
            // no GATT connection is open
            if (bleConnCallback != null) {
                bleConnCallback.onConnectFailed("连接未打开");
            }
        }
    }

    private void sendConnectionInfo() {
        LogsUtil.logVerbose("BLE-SETUP", "BleBluetooth BLE传输连接信息");
        // Set before the write so that its completion callback does not send the Wi-Fi command
        // again.
        writeInProgress = true;
        String string = BLEUtil.buildWifiCommand(ssid, password);
        gatt.setCharacteristicNotification(writeCharacteristic, true);
        writeCharacteristic.setValue(string.getBytes());
        writeCharacteristic.setWriteType(
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        gatt.writeCharacteristic(writeCharacteristic);
    }

    private void sendPhoneInfo() {
        LogsUtil.logVerbose("BLE-SETUP", "BleBluetooth BLE传输手机信息");
        // Cleared so that completion of this write triggers sendConnectionInfo.
        writeInProgress = false;
        String string = BLEUtil.buildInfoCommand();
        gatt.setCharacteristicNotification(writeCharacteristic, true);
        writeCharacteristic.setValue(string.getBytes());
        writeCharacteristic.setWriteType(
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        gatt.writeCharacteristic(writeCharacteristic);
    }

    private List<ScanFilter> createScanFilters() {
        ArrayList<ScanFilter> scanFilters = new ArrayList<>();
        return scanFilters;
    }

    private ScanSettings createScanSettings() {
        ScanSettings.Builder builder = new ScanSettings.Builder();
        builder.setScanMode(ScanSettings.SCAN_MODE_LOW_POWER);
        return builder.build();
    }

    /**
     * Calls the hidden refresh method by reflection. Any failure, including a null gatt, is caught
     * and only logged.
     */
    private void refreshGattCache() {
        try {
            Method refresh = gatt.getClass().getMethod("refresh");
            if (refresh != null) {
                boolean bufferSuccess = (Boolean) refresh.invoke(gatt);
                LogsUtil.logVerbose("BLE-SETUP", "BleBluetooth refreshGatt: " + bufferSuccess);
            }
        } catch (Exception e) {
            LogsUtil.logVerbose("BLE-SETUP", "BleBluetooth An exception occured while refreshing device:" + e.getMessage());
        }
    }

    private void retryConnect() {
        // A connection that came up while the retry was pending makes the retry do nothing.
        if (connected) return;

        LogsUtil.logVerbose("BLE-SETUP", "BleBluetooth retryConnect");
        connectGatt();
    }

    private void connectGatt() {
        // Connects after 500 ms with autoConnect false. The result replaces the gatt field, which
        // the retry path has closed beforehand.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                gatt = device.connectGatt(appContext, false, gattCallback);
            }
        }, 500);
    }
}
