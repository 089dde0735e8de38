/*
 * Declares the scan listener: one call when scanning starts, then one call for each device entity
 * found.
 */
package com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.callback;

import com.galsaza.view.pagesmsccontent.easylink.mz_easylink.ble.entity.BLEDeviceEntity;

public interface IBleScanCallback {

    void onScanStarted();

    void onDeviceFound(BLEDeviceEntity entity);

}
