/*
 * Expands or collapses a device group in the device list. Each click flips the item's index
 * between 0 and 1 and rotates the arrow with an animation obtained from the adapter. It then sends
 * the device's UUID to MenuRightFragInstaller, which gets the new status through
 * notifyHideGroupDevicesStatus.
 */
package com.galsaza.adapter;

import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.galsaza.model.DeviceItem;
import com.galsaza.model.rightfrag_obervable.MenuRightFragInstaller;
import com.galsaza.model.rightfrag_obervable.MessageDataItem;

class GroupFoldClickListener
  implements View.OnClickListener
{
  DeviceItem val$deviceItem;
  ImageView val$arrowView;
  DeviceViewNormalModeAdapter val$adapter;

  @Override
  public void onClick(View view)
  {
    // Toggle the group's state and rotate the arrow to match
    int newIndex;
    if (this.val$deviceItem.index == 0)
      newIndex = 1;
    else
      newIndex = 0;
    RotateAnimation animation;
    // access$3600 gets true when the new index is 0 and false otherwise; a null result skips the
    // animation.
    if (newIndex == 0)
      animation = DeviceViewNormalModeAdapter.access$3600(this.val$adapter, true);
    else
      animation = DeviceViewNormalModeAdapter.access$3600(this.val$adapter, false);
    if (animation != null)
      this.val$arrowView.startAnimation(animation);
    MessageDataItem item = new MessageDataItem();
    item.tag = this.val$deviceItem.deviceInfoExt.getUuid();
    // The index is updated before the notification is sent.
    this.val$deviceItem.index = newIndex;
    MenuRightFragInstaller.getInstance().notifyHideGroupDevicesStatus(item);
  }
}
