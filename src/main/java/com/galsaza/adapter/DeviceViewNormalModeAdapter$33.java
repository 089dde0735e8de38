package com.galsaza.adapter;

import android.app.Dialog;
import android.content.Intent;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.utils.FirmwareUpdateWithApp.ReplaceXML_URL;
import com.galsaza.view.dlg.DlgLinkWarningNew;
import com.galsaza.view.pagesdevconfig.DeviceUpgradeActivity;

/**
 * Upgrade warning listener in which Cancel starts the upgrade and Confirm dismisses it; this is
 * the reverse of the handler for DlgLinkWarning.
 */
class DeviceViewNormalModeAdapter$33
  implements DlgLinkWarningNew.ILinkWarningListener
{
  DeviceItem val$deviceItem;
  DeviceViewNormalModeAdapter val$adapter;

  @Override
  public void onCancel(Dialog dialog)
  {
    // The property is marked dirty in both paths so it gets reloaded.
    this.val$deviceItem.deviceProperty.setDirty(true);
    ReplaceXML_URL.replace(this.val$deviceItem);
    // The multicast lock is kept while the upgrade screen is running.
    WAApplication.keepMulticastLocked = true;
    Intent intent = new Intent(this.val$adapter.context, DeviceUpgradeActivity.class);
    this.val$adapter.context.startActivity(intent);
    dialog.dismiss();
  }

  @Override
  public void onConfirm(Dialog dialog)
  {
    // Remembers that the user declined so the warning is not raised again.
    this.val$adapter.upgradeWarningIgnored = true;
    this.val$deviceItem.deviceProperty.setDirty(true);
    dialog.dismiss();
  }
}
