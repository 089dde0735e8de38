package com.galsaza.adapter;

import android.app.Dialog;
import android.content.Intent;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.FirmwareUpdateWithApp.ReplaceXML_URL;
import com.galsaza.view.dlg.DlgLinkWarning;
import com.galsaza.view.pagesdevconfig.DeviceUpgradeActivity;

/**
 * Upgrade warning listener in which Confirm starts the upgrade and Cancel declines it; it
 * dismisses the captured dialog, not the argument.
 */
class DeviceViewNormalModeAdapter$34
  implements DlgLinkWarning.ILinkWarningListener
{
  DeviceItem val$deviceItem;
  DlgLinkWarning val$dialog;
  DeviceViewNormalModeAdapter val$adapter;

  @Override
  public void onCancel(Dialog dialog)
  {
    // Declining sets the adapter-wide flag that suppresses repeat warnings.
    this.val$adapter.upgradeWarningIgnored = true;
    this.val$deviceItem.deviceProperty.setDirty(true);
    this.val$dialog.dismiss();
  }

  @Override
  public void onConfirm(Dialog dialog)
  {
    this.val$deviceItem.deviceProperty.setDirty(true);
    ReplaceXML_URL.replace(this.val$deviceItem);
    // Set before the upgrade activity starts so the multicast lock stays held during it.
    WAApplication.keepMulticastLocked = true;
    Intent intent = new Intent(this.val$adapter.context, DeviceUpgradeActivity.class);
    this.val$adapter.context.startActivity(intent);
    this.val$dialog.dismiss();
  }
}
