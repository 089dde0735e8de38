package com.galsaza.action.backupmode;

import android.content.Context;

import com.galsaza.action.DeviceSettingAction;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;

/**
 * Asks a speaker for its status (getStatusEx) and tells whether its build is the backup
 * firmware. A failed request counts as not in backup mode.
 */
public class BackupmodeController {

    public static void startQuery(Context context, DeviceItem device, final IBackupmodeListener listener) {
        // A null device is answered with false at once, on the calling thread.
        if (device == null) {
            if (listener != null)
                listener.onResult(false);
            return;
        }
        DeviceSettingAction.getDevicePropertyEx(device, new DeviceSettingAction.IDevicePropertyRequest() {
            @Override
            public void onDevicePropertyLoaded(String jsonResponse, DeviceProperty deviceProperty) {
                if (listener != null)
                    listener.onResult(deviceProperty != null && deviceProperty.isBackup());
            }

            @Override
            public void onDevicePropertyError(Throwable error) {
                if (listener != null)
                    listener.onResult(false);
            }
        });
    }
}
