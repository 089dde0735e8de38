package com.galsaza.adapter;

import android.view.View;

import com.galsaza.action.DeviceSettingAction;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.WifiResultsUtil;
import com.galsaza.view.dlg.dlg_options.DlgDevSettingOptions_2;

/**
 * Callback for a device property request: stores the loaded property on the captured item and
 * refreshes an options popup only if it is already open.
 */
class DeviceViewNormalModeAdapter$18
  implements DeviceSettingAction.IDevicePropertyRequest
{
  View val$anchor;
  DeviceItem val$deviceItem;
  DlgDevSettingOptions_2 val$options;

  @Override
  public void onDevicePropertyLoaded(String id, DeviceProperty deviceProperty)
  {
    this.val$deviceItem.deviceProperty = deviceProperty;
    WifiResultsUtil.updateRssi(deviceProperty.rssi);
    // A popup that was never created or has been closed is left alone, so a late reply never opens
    // the menu by itself.
    if ((this.val$options.optionsPopup == null) || (!this.val$options.optionsPopup.isShowing()))
      return;
    this.val$options.showOptions(this.val$anchor);
  }

  /**
   * Failures are ignored; the item keeps whatever property it had before.
   */
  @Override
  public void onDevicePropertyError(Throwable throwable)
  {
  }
}
