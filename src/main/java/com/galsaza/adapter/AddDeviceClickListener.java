/*
 * Opens the device-adding screen: each click builds an explicit intent for LinkDeviceAddActivity
 * from the adapter's context and starts it.
 */
package com.galsaza.adapter;

import android.content.Intent;
import android.view.View;

import com.galsaza.view.pagesmsccontent.easylink.LinkDeviceAddActivity;

class AddDeviceClickListener
  implements View.OnClickListener
{
  DeviceViewNormalModeAdapter val$adapter;

  @Override
  public void onClick(View view)
  {
    Intent intent = new Intent(this.val$adapter.context, LinkDeviceAddActivity.class);
    this.val$adapter.context.startActivity(intent);
  }
}
