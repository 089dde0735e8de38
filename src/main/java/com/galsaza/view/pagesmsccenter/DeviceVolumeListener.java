/*
 * Handles one device's volume slider as the user drags it, sharing state with the owning
 * PlayControlFragment. onSeekStarted stores the slider's starting progress in the fragment's
 * mediaProgress, and the later calls treat it as the baseline. sendVolume posts its work to the
 * fragment's handler. A group master turns the change into a delta that it applies to itself and
 * to every group member; any other device sends its absolute volume in a delayed handler message.
 * onSeekProgress and onSeekFinished mark the device's volume timer as pending and then as not
 * pending.
 */
package com.galsaza.view.pagesmsccenter;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.delayvolume.ISendVolumeListener;

import java.util.Collections;
import java.util.List;

/**
 * Holds the fragment and the device, slider and cover image given at construction; every callback
 * reads and writes fields of that fragment.
 */
class DeviceVolumeListener implements ISendVolumeListener
{
    ImageView val$coverIv;
    boolean val$isGroup;
    DeviceItem val$item;
    boolean val$mIsMaster;
    SeekBar val$seekBar;
    PlayControlFragment this$0;

    DeviceVolumeListener(PlayControlFragment fragment, boolean isGroup, boolean isMaster, DeviceItem item, SeekBar seekBar, ImageView coverIv)
    {
        this.this$0 = fragment;
        this.val$isGroup = isGroup;
        this.val$mIsMaster = isMaster;
        this.val$item = item;
        this.val$seekBar = seekBar;
        this.val$coverIv = coverIv;
    }

    @Override
    public void onSeekFinished()
    {
        Message message = new Message();
        Bundle bundle = new Bundle();
        // Sends a changeVolumeKey message to the fragment's handler 6000 ms after the drag ends;
        // that handler decides what it does.
        bundle.putBoolean(PlayControlFragment.changeVolumeKey, true);
        message.setData(bundle);
        this.this$0.handler.sendMessageDelayed(message, 6000L);

        DeviceItem item = this.val$item;

        // With a null item the timer update is skipped, but the broadcast below is still sent.
        if(item != null) {
            item.deviceInfoExt.volumeTimer.setPending(false);
            item.deviceInfoExt.volumeTimer.mark();
        }
        // The action string ends with a space, so a receiver must match it exactly, space
        // included.
        WAApplication.instance.sendBroadcast(new Intent("volume update "));
    }

    @Override
    public void onSeekProgress()
    {
        // Every progress step moves lastVolumeChangeTime forward, so the latest drag time is
        // always recorded.
        this.this$0.lastVolumeChangeTime = System.currentTimeMillis();

        DeviceItem item = this.val$item;

        if(item != null) {
            item.deviceInfoExt.volumeTimer.setPending(true);
            item.deviceInfoExt.volumeTimer.mark();
        }
    }

    @Override
    public void onSeekStarted()
    {
        // This starting progress is the baseline that sendVolume subtracts from to get the change
        // for a group master.
        this.this$0.mediaProgress = this.val$seekBar.getProgress();
        this.this$0.lastVolumeChangeTime = System.currentTimeMillis();
        this.this$0.currentMusicItemChangeTime = System.currentTimeMillis();
    }

    @Override
    public void sendVolume(final int volume)
    {
        // Posting to the handler runs the work in order with the other messages this listener
        // sends to that handler.
        this.this$0.handler.post(new Runnable() {
            @Override
            public void run()
            {
                if(DeviceVolumeListener.this.val$isGroup && DeviceVolumeListener.this.val$mIsMaster) {
                    // the master's change is applied as a delta to the master and to every group member
                    int progressChange = volume - DeviceVolumeListener.this.this$0.mediaProgress;
                    int delta = DeviceVolumeListener.this.this$0.computeVolume(DeviceVolumeListener.this.val$item, progressChange);
                    // The master's current volume plus the delta, clamped to 0..100; for example
                    // 40 plus 10 gives 50, and 95 plus 10 gives 105, which is clamped to 100.
                    int masterVolume = DeviceVolumeListener.this.val$item.deviceInfoExt.getVolume() + delta;
                    if(masterVolume <= 0) {
                        masterVolume = 0;
                    } else if (masterVolume >= 100) {
                        masterVolume = 100;
                    }
                    // A slider at either end sets exactly 0 or 100 whatever the delta is, so a
                    // full drag down mutes the master and all members alike.
                    if(volume <= 0) {
                        DeviceVolumeListener.this.this$0.applyVolume(DeviceVolumeListener.this.val$item, 0);
                        DeviceVolumeListener.this.this$0.updateSlaveVolumeBar(DeviceVolumeListener.this.val$item, 0);
                    } else if(volume >= 100) {
                        DeviceVolumeListener.this.this$0.applyVolume(DeviceVolumeListener.this.val$item, 100);
                        DeviceVolumeListener.this.this$0.updateSlaveVolumeBar(DeviceVolumeListener.this.val$item, 100);
                    } else {
                        DeviceVolumeListener.this.this$0.applyVolume(DeviceVolumeListener.this.val$item, masterVolume);
                        DeviceVolumeListener.this.this$0.updateSlaveVolumeBar(DeviceVolumeListener.this.val$item, masterVolume);
                    }

                    List<DeviceItem> members = WASlaveListDeviceManager.getInstance().getDevicesByGroup(DeviceVolumeListener.this.val$item.uuid);
                    // With no group members only the master is updated; the progress and thumb
                    // updates below still run.
                    if(members == null) {
                        members = Collections.emptyList();
                    }
                    int count = members.size();

                    for(int i = 0; i < count; ++i) {
                        DeviceItem member = members.get(i);
                        if(member != null) {
                            // Every member moves by the same delta, which keeps the gaps between
                            // members until a clamp is reached; a member at 20 with a delta of -30
                            // goes to 0.
                            int memberVolume = member.deviceInfoExt.getVolume() + delta;
                            if(memberVolume <= 0) {
                                memberVolume = 0;
                            } else if(memberVolume >= 100) {
                                memberVolume = 100;
                            }

                            if(volume <= 0) {
                                DeviceVolumeListener.this.this$0.applyVolume(member, 0);
                                DeviceVolumeListener.this.this$0.updateSlaveVolumeBar(member, 0);
                            } else if(volume >= 100) {
                                DeviceVolumeListener.this.this$0.applyVolume(member, 100);
                                DeviceVolumeListener.this.this$0.updateSlaveVolumeBar(member, 100);
                            } else {
                                DeviceVolumeListener.this.this$0.applyVolume(member, memberVolume);
                                DeviceVolumeListener.this.this$0.updateSlaveVolumeBar(member, memberVolume);
                            }
                        }
                    }
                } else {
                    // Outside the group-master case, the absolute volume goes in a message sent
                    // 100 ms later, and the master volume bar is updated at once.
                    Message message = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(PlayControlFragment.sendVolumeKey, true);
                    bundle.putSerializable(PlayControlFragment.deviceKey, val$item);
                    bundle.putInt(PlayControlFragment.volumeKey, volume);
                    message.setData(bundle);
                    DeviceVolumeListener.this.this$0.handler.sendMessageDelayed(message, 100L);
                    DeviceVolumeListener.this.this$0.updateMasterVolumeBar(DeviceVolumeListener.this.val$item, volume);
                }

                // Resetting the baseline makes the next progressChange cover only the step since
                // this call; for example, from 30, a call at 35 gives 5 and then a call at 40
                // gives 5, not 10.
                DeviceVolumeListener.this.this$0.mediaProgress = volume;
                // At zero the slider thumb and cover image switch to their muted look.
                // setThumbTintList needs API 21, and a null drawable leaves the cover background
                // as it was.
                if(volume <= 0) {
                	if(Build.VERSION.SDK_INT >= 21) {
                		val$seekBar.setThumbTintList(DeviceVolumeListener.this.this$0.buildThumbTint(true));
                	}
                    if(DeviceVolumeListener.this.this$0.mMuteThumbDrawable != null) {
                        val$coverIv.setBackground(DeviceVolumeListener.this.this$0.mMuteThumbDrawable);
                    }
                } else {
                	if(Build.VERSION.SDK_INT >= 21) {
                		val$seekBar.setThumbTintList(DeviceVolumeListener.this.this$0.buildThumbTint(false));
                	}
                    if(DeviceVolumeListener.this.this$0.mNormalThumbDrawable != null) {
                        val$coverIv.setBackground(DeviceVolumeListener.this.this$0.mNormalThumbDrawable);
                    }
                }

            }
        });
    }
}
