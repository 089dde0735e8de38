package com.baidu.duer.smartmate.duerlink.config.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.duerlink.bean.DuerBleDevice;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkMsg;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkMsgElement;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/**
 * BLE 配网：连接设备的 GATT 服务（0x1111），把配网请求分成20字节写入可写特征，
 * 从通知特征收集配网响应；结果为 0 即成功，60秒无响应即失败。
 */
public class DuerlinkBleWifiManager {
    private static final UUID SERVICE_UUID = UUID.fromString("00001111-0000-1000-8000-00805f9b34fb");
    private static final UUID CCC_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int TIMEOUT = 60 * 1000;
    private static final int CHUNK = 20;

    private final Context mContext;
    /**
     * The timeout runs on the main thread while GATT callbacks arrive on a binder thread; finish
     * is synchronized for that reason.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothGatt mGatt;
    private DuerBleDevice mDevice;
    private IDuerlinkBleWifiListener mListener;
    private byte[] mRequest;
    private int mWritten;
    private BluetoothGattCharacteristic mWriteChar;
    private final ByteArrayOutputStream mResponse = new ByteArrayOutputStream();

    public DuerlinkBleWifiManager(Context context) {
        mContext = context;
    }

    public void startConfig(DuerBleDevice device, String ssid, String password, IDuerlinkBleWifiListener listener) {
        // Stopping first closes a running connection and cancels its timeout, and clears its
        // listener so the earlier run never reports.
        stop();
        mDevice = device;
        mListener = listener;
        BluetoothDevice bluetoothDevice = device.getBluetoothDevice();
        if (bluetoothDevice == null) {
            // mListener is already set, so a device without a BluetoothDevice is reported through
            // onFail right away.
            finish(false, DuerlinkError.WIFI_CONFIG_BLE_FAIL);
            return;
        }
        mRequest = DuerlinkMsg.getConfigWifiReqMsg(ssid, password, DuerApp.getInstance().getAccessToken()).toBytes();
        mWritten = 0;
        mWriteChar = null;
        mResponse.reset();
        // The timeout is posted before connecting, so a device that never connects or never
        // answers still ends in onFail after 60 s.
        mHandler.postDelayed(mTimeoutTask, TIMEOUT);
        mGatt = bluetoothDevice.connectGatt(mContext, false, mGattCallback);
    }

    public void stop() {
        mHandler.removeCallbacks(mTimeoutTask);
        if (mGatt != null) {
            mGatt.close();
            mGatt = null;
        }
        // With the listener cleared, later callbacks from the closed connection, such as a
        // disconnect, report nothing.
        mListener = null;
    }

    private final Runnable mTimeoutTask = new Runnable() {
        @Override
        public void run() {
            finish(false, DuerlinkError.WIFI_CONFIG_BLE_FAIL);
        }
    };

    /**
     * Listener and device are taken before stop() clears them, so each run reports at most once; a
     * second finish finds no listener.
     */
    private synchronized void finish(boolean success, DuerlinkError error) {
        IDuerlinkBleWifiListener listener = mListener;
        DuerBleDevice device = mDevice;
        stop();
        if (listener != null) {
            if (success) {
                listener.onSuccess(device);
            } else {
                listener.onFail(device, error);
            }
        }
    }

    private void writeNextChunk(BluetoothGatt gatt) {
        // Nothing is sent until a writable characteristic is found, and the chain ends once every
        // byte is out.
        if (mWriteChar == null || mWritten >= mRequest.length) {
            return;
        }
        // With a 45-byte request the chunks are 0–20, 20–40 and 40–45; mWritten moves before the
        // write so the next callback continues from there.
        int end = Math.min(mRequest.length, mWritten + CHUNK);
        mWriteChar.setValue(Arrays.copyOfRange(mRequest, mWritten, end));
        mWritten = end;
        gatt.writeCharacteristic(mWriteChar);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED && mListener != null) {
                finish(false, DuerlinkError.WIFI_CONFIG_BLE_FAIL);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            if (service == null) {
                finish(false, DuerlinkError.WIFI_CONFIG_BLE_FAIL);
                return;
            }
            boolean descriptorPending = false;
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                int p = c.getProperties();
                // The first characteristic that allows a write, with or without response, receives
                // the request.
                if (mWriteChar == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                    mWriteChar = c;
                }
                if ((p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                    gatt.setCharacteristicNotification(c, true);
                    BluetoothGattDescriptor d = c.getDescriptor(CCC_DESCRIPTOR);
                    if (d != null) {
                        d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        // This is true if any notification descriptor write started. Android GATT
                        // allows one operation at a time, so the first chunk then waits for
                        // onDescriptorWrite.
                        descriptorPending = gatt.writeDescriptor(d) || descriptorPending;
                    }
                }
            }
            if (mWriteChar == null) {
                finish(false, DuerlinkError.WIFI_CONFIG_BLE_FAIL);
                return;
            }
            if (!descriptorPending) {
                writeNextChunk(gatt);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Only the first descriptor callback starts the chain; with several notify
            // characteristics, later callbacks find mWritten above 0 and do nothing.
            if (mWritten == 0) {
                writeNextChunk(gatt);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Each completed write sends the next chunk.
            writeNextChunk(gatt);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (value == null) {
                return;
            }
            // Notifications are appended until the collected bytes parse as a config-wifi
            // response; anything else keeps waiting.
            mResponse.write(value, 0, value.length);
            DuerlinkMsg msg = DuerlinkMsg.fromBytes(mResponse.toByteArray());
            if (msg == null || msg.getMsgType() != DuerlinkMsg.MSG_TYPE_CONFIG_WIFI_RESP) {
                return;
            }
            DuerlinkMsgElement result = msg.getElementByTag(DuerlinkMsgElement.TAG_RESULT);
            DuerlinkMsgElement deviceId = msg.getElementByTag(DuerlinkMsgElement.TAG_DEVICE_ID);
            if (deviceId != null && mDevice != null) {
                // The device id and version are set before finish, so onSuccess sees them.
                mDevice.setDeviceId(new String(deviceId.getValue(), StandardCharsets.UTF_8));
            }
            if (mDevice != null) {
                mDevice.setVersion(DuerlinkMsg.getConfigWifiProtocolVersion());
            }
            // Success needs a result element whose first byte is 0. A missing or empty result
            // fails with WIFI_CONFIG_UNEXPECTED_RESPONSE.
            boolean ok = result != null && result.getValue().length > 0 && result.getValue()[0] == 0;
            ConsoleLogger.logInfo(DuerlinkBleWifiManager.class, "config wifi response, ok=" + ok);
            finish(ok, DuerlinkError.WIFI_CONFIG_UNEXPECTED_RESPONSE);
        }
    };
}
