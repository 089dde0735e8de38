/*
 * Handles the group volume slider. Seek callbacks set and reset the device's volume timer and its
 * pending flag, and the finished callback broadcasts "volume update ". sendVolume turns the change
 * since the last slider value into a delta and applies it, clamped to 0..100, to the master and to
 * each slave in the same group. The adapter's lastVolumeProgress is the baseline that every delta
 * is measured from; onSeekStarted sets it and each sendVolume moves it forward.
 */
package com.galsaza.adapter;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.delayvolume.ISendVolumeListener;

import java.util.List;

class GroupVolumeListener
  implements ISendVolumeListener
{
  DeviceItem val$deviceItem;
  ImageView val$volumeIcon;
  SeekBar val$seekBar;
  DeviceViewNormalModeAdapter val$adapter;

  @Override
  public void onSeekFinished()
  {
    if (this.val$deviceItem != null)
    {
      this.val$deviceItem.deviceInfoExt.volumeTimer.setPending(false);
      this.val$deviceItem.deviceInfoExt.volumeTimer.reset();
    }
    // The action string includes a trailing space, and receivers must register exactly that string
    // to get the broadcast.
    WAApplication.instance.sendBroadcast(new Intent("volume update "));
  }

  @Override
  public void onSeekProgress()
  {
    if (this.val$deviceItem != null)
    {
      this.val$deviceItem.deviceInfoExt.volumeTimer.setPending(true);
      this.val$deviceItem.deviceInfoExt.volumeTimer.reset();
    }
  }

  @Override
  public void onSeekStarted()
  {
    // Records the slider position at drag start as the baseline for the first delta.
    this.val$adapter.lastVolumeProgress = this.val$seekBar.getProgress();
  }

  @Override
  public void sendVolume(int volume)
  {
    // The work is posted to the adapter's uiHandler, so the device updates and the icon change run
    // on that handler's thread.
    DeviceViewNormalModeAdapter.uiHandler.post(new Runnable()
    {
      @Override
      public void run()
      {
        // Apply the change as a delta to the device and each of its slaves, clamped to 0..100
        int delta = volume - GroupVolumeListener.this.val$adapter.lastVolumeProgress;
        // The raw delta is passed through access$4300 before use, so the amount applied may differ
        // from the slider's movement.
        int adjustedDelta = DeviceViewNormalModeAdapter.access$4300(GroupVolumeListener.this.val$adapter,
            GroupVolumeListener.this.val$deviceItem, delta);
        // Worked case: baseline 40, slider 55, raw delta 15; with the delta unchanged, a master at
        // 30 becomes 45 and a slave at 90 becomes 105, which is clamped to 100.
        int masterVolume = GroupVolumeListener.this.val$deviceItem.deviceInfoExt.getVolume() + adjustedDelta;
        if (masterVolume <= 0)
          masterVolume = 0;
        else if (masterVolume >= 100)
          masterVolume = 100;
        // At the slider's extremes, 0 or 100 is sent exactly, whatever the computed value, so a
        // full drag always mutes or maxes the group.
        if (volume <= 0)
          DeviceViewNormalModeAdapter.access$4100(GroupVolumeListener.this.val$adapter,
              GroupVolumeListener.this.val$deviceItem, 0);
        else if (volume >= 100)
          DeviceViewNormalModeAdapter.access$4100(GroupVolumeListener.this.val$adapter,
              GroupVolumeListener.this.val$deviceItem, 100);
        else
          DeviceViewNormalModeAdapter.access$4100(GroupVolumeListener.this.val$adapter,
              GroupVolumeListener.this.val$deviceItem, masterVolume);
        List<DeviceItem> slaves = WASlaveListDeviceManager.getInstance().getDevicesByGroup(GroupVolumeListener.this.val$deviceItem.groupId);
        // With no slaves the loop sends nothing, but lastVolumeProgress and the icon still advance.
        if (slaves != null)
        {
          int size = slaves.size();
          for (int i = 0; i < size; i++)
          {
            DeviceItem slave = slaves.get(i);
            if (slave != null)
            {
              int slaveVolume = slave.deviceInfoExt.getVolume() + adjustedDelta;
              if (slaveVolume <= 0)
                slaveVolume = 0;
              else if (slaveVolume >= 100)
                slaveVolume = 100;
              if (volume <= 0)
                DeviceViewNormalModeAdapter.access$4100(GroupVolumeListener.this.val$adapter, slave, 0);
              else if (volume >= 100)
                DeviceViewNormalModeAdapter.access$4100(GroupVolumeListener.this.val$adapter, slave, 100);
              else
                DeviceViewNormalModeAdapter.access$4100(GroupVolumeListener.this.val$adapter, slave, slaveVolume);
            }
          }
          // Advancing the baseline means the next call sends only the further change; for example,
          // after 55, a slider at 60 gives a delta of 5. When slaves is null, this update and the
          // icon change are skipped.
          GroupVolumeListener.this.val$adapter.lastVolumeProgress = volume;
          if (volume <= 0)
          {
            if (GroupVolumeListener.this.val$adapter.muteDrawable != null)
              GroupVolumeListener.this.val$volumeIcon.setBackground(GroupVolumeListener.this.val$adapter.muteDrawable);
          }
          else if (GroupVolumeListener.this.val$adapter.volumeDrawable != null)
            GroupVolumeListener.this.val$volumeIcon.setBackground(GroupVolumeListener.this.val$adapter.volumeDrawable);
        }
      }
    });
  }
}
