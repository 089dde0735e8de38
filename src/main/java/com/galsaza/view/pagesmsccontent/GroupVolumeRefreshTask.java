/*
 * A Runnable that writes a group's average volume into the visible master row. The uuid field may
 * name the master or one of its slaves. The average is (master volume plus the volumes of the
 * group's slaves) divided by the member count, using integer division. Example: master 40 and
 * slaves 30 and 25 give 95 / 3 = 31. The fragment field supplies the volume icons and tints, and
 * the pass ends at the first row whose group-volume view is not shown.
 */
package com.galsaza.view.pagesmsccontent;

import android.content.res.ColorStateList;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galsaza.R;
import com.galsaza.adapter.DeviceViewNormalModeAdapter.DragHolderView;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.WAUpnpDeviceManager;

import java.util.ArrayList;
import java.util.List;

class GroupVolumeRefreshTask implements Runnable{
    String uuid;
    FragMenuContentRT fragment;

	@Override
	public void run() {
		int start = fragment.dragListView.getFirstVisiblePosition();
		int end = fragment.dragListView.getLastVisiblePosition();

		for (int i = start; i <= end; i++) {
			try {
				ViewGroup vgItem = (ViewGroup) fragment.dragListView.getChildAt(i - start);
				if (vgItem == null) {
					return;
				}
				View itemView = vgItem.getChildAt(0);
				if (itemView == null) {
					return;
				}
				if (itemView.getTag() instanceof DragHolderView) {
					DragHolderView holder = (DragHolderView) itemView.getTag();
					if (holder == null) {
						continue;
					}
					RelativeLayout closeGroupVolumeView = (RelativeLayout) holder.rowLayout.findViewById(R.id.relayout_groupvolume);

					// 如果当前item没有显示组音量，则直接返回
					if (closeGroupVolumeView==null || (closeGroupVolumeView != null && !closeGroupVolumeView.isShown())) {
						return;
					}
					
					// 如果uuid为从属设备
					DeviceItem masterDevice = WAUpnpDeviceManager.getInstance().getDevice(uuid);
					if (masterDevice == null) {
						 DeviceItem slaveDevice =WASlaveListDeviceManager.getInstance().getDevice(uuid);
						
						 // Only the master's row is updated in this branch, identified by its uuid
						 // matching the slave's router.
						 if ( holder.boundUuid.equals(slaveDevice.router)  ) {
							 masterDevice = WAUpnpDeviceManager.getInstance().getDevice(slaveDevice.router);

							 List<DeviceItem> slist = new ArrayList<>(WASlaveListDeviceManager.getInstance()
										.getDevicesByGroup(masterDevice.uuid));
                             int volume = masterDevice.deviceInfoExt.getVolume(); 
                             int nItem= 1;
  							if (slist != null) {
  								// Adds only slaves routed to this master and stops at the first
  								// master entry in the group list.
  								for (int j = 0; j < slist.size(); j++) {
  									DeviceItem sitem = slist.get(j);
  									if (sitem.pendingSlave.equals("slave")
  											&& sitem.router.equals(masterDevice.uuid)) {
  										volume = volume + sitem.deviceInfoExt.getVolume();
  										nItem++;
  									} else if (sitem.pendingSlave.equals("master")) {
  										break;
  									}
  								}
  							}
  							// nItem starts at 1 for the master itself, so it is never 0.
  							volume = volume / nItem;
  							TextView volumneText = (TextView) holder.rowLayout.findViewById(R.id.vdev_name);
  							ImageView volumneIcon = (ImageView) holder.rowLayout.findViewById(R.id.iv_icon);
  							ImageView closeView = (ImageView) holder.rowLayout.findViewById(R.id.iv_close);
  							SeekBar volumeSeek = (SeekBar) holder.rowLayout.findViewById(R.id.vseek_vol);
								volumeSeek.setProgress(volume);
								fragment.loadVolumeIcons();

								// A zero average gets the muted tint and icon; any positive
								// average gets the normal ones.
								if (volume > 0) {
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
										ColorStateList colorStateList = fragment.buildVolumeTint(false);
										if (colorStateList != null) {
											volumeSeek.setThumbTintList(colorStateList);
										}
									}
									if (fragment.volumeOnIcon != null) {
										volumneIcon.setBackground(fragment.volumeOnIcon);
									}
								} else {
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
										ColorStateList colorStateList = fragment.buildVolumeTint(true);
										if (colorStateList != null) {
											volumeSeek.setThumbTintList(colorStateList);
										}
									}
									if (fragment.volumeMutedIcon != null) {
										volumneIcon.setBackground(fragment.volumeMutedIcon);
									}
								}
						 }
                         // Skips the master branch below, which in this case would use
                         // masterDevice from a slave lookup.
                         continue;                          
                         
					}				
					

					// Here the uuid names a master in the UPnP manager, and only the row bound to
					// that master is updated, with the same averaging as above.
					if (holder.boundUuid.equals(masterDevice.uuid)) {
						List<DeviceItem> slist = new ArrayList<>(WASlaveListDeviceManager.getInstance()
								.getDevicesByGroup(masterDevice.uuid));
                         int volume = masterDevice.deviceInfoExt.getVolume(); 
                         int nItem= 1;
						if (slist != null) {
							for (int j = 0; j < slist.size(); j++) {
								DeviceItem sitem = slist.get(j);
								if (sitem.pendingSlave.equals("slave")
										&& sitem.router.equals(masterDevice.uuid)) {
									volume = volume + sitem.deviceInfoExt.getVolume();
									nItem++;
								} else if (sitem.pendingSlave.equals("master")) {
									break;
								}
							}
						}

						volume = volume / nItem;
						TextView volumneText = (TextView) holder.rowLayout.findViewById(R.id.vdev_name);
						ImageView volumneIcon = (ImageView) holder.rowLayout.findViewById(R.id.iv_icon);
						ImageView closeView = (ImageView) holder.rowLayout.findViewById(R.id.iv_close);
						SeekBar volumeSeek = (SeekBar) holder.rowLayout.findViewById(R.id.vseek_vol);

						volumeSeek.setProgress(volume);
						fragment.loadVolumeIcons();

						if (volume > 0) {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								ColorStateList colorStateList = fragment.buildVolumeTint(false);
								if (colorStateList != null) {
									volumeSeek.setThumbTintList(colorStateList);
								}
							}
							if (fragment.volumeOnIcon != null) {
								volumneIcon.setBackground(fragment.volumeOnIcon);
							}
						} else {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								ColorStateList colorStateList = fragment.buildVolumeTint(true);
								if (colorStateList != null) {
									volumeSeek.setThumbTintList(colorStateList);
								}
							}
							if (fragment.volumeMutedIcon != null) {
								volumneIcon.setBackground(fragment.volumeMutedIcon);
							}
						}
					}

				}
			} catch (Exception e) {
				continue;
			}
		}
	}
	
}
