/*
 * A Runnable that restyles the visible rows of the group whose master uuid is in the field. The
 * uuid and fragment fields must be set first, and it must run on the UI thread because it changes
 * views. The master row's look depends on whether its group-volume view is shown and whether the
 * master's index is 0. Slave rows that come after the master get a drag handle only when that
 * index was 0. If the master's group-volume view is hidden, its info bar is shown and the pass
 * ends.
 */
package com.galsaza.view.pagesmsccontent;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.adapter.DeviceViewNormalModeAdapter.DragHolderView;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.WASlaveListDeviceManager;
import com.galsaza.service.WAUpnpDeviceManager;

class GroupMasterRefreshTask implements Runnable {

    String uuid;
    FragMenuContentRT fragment;

	@Override
	public void run() {

		int start = fragment.dragListView.getFirstVisiblePosition();
		int end = fragment.dragListView.getLastVisiblePosition();
		
		int masterPos = -1;
		// Loops over positions and indexes children relative to the first visible position.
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

					DeviceItem device = WAUpnpDeviceManager.getInstance().getDevice(holder.boundUuid);
					if (holder.boundUuid.equals(uuid) && device != null && device.pendingSlave.equals("master")) {
						
						// 当前高亮的设备是否是 Master 
						boolean isSelectd = WAApplication.instance.deviceKey != null && WAApplication.instance.deviceKey.equals(device.uuid);
						
						RelativeLayout closeGroupVolumeView = (RelativeLayout) holder.rowLayout.findViewById(R.id.relayout_groupvolume);

						// 如果当前Master item显示了组音量
						if (closeGroupVolumeView != null && closeGroupVolumeView.isShown()) {
							ImageView closeView = (ImageView) holder.rowLayout.findViewById(R.id.iv_close);

							// Slave rows seen later in this pass read this value. Slave rows above
							// the master still see -1, so their handle is hidden.
							masterPos = device.index;

							if (masterPos == 0) {
								View bar = holder.rowLayout.findViewById(R.id.relayout_master_info);
								bar.setVisibility(View.VISIBLE);
								
								Drawable drawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, isSelectd ? "ic_sortview_master_group_top_bg" : "ic_sortview_master_group_top_bg_unselected");
								if (drawable != null)
									holder.rowLayout.getChildAt(1).setBackground(drawable);
							} else {
								holder.rowLayout.findViewById(R.id.relayout_master_info).setVisibility(View.GONE);
								
								Drawable drawable = SkinResourcesUtils.getDrawable(WAApplication.instance, 0, isSelectd ? "ic_sortview_master_group_bg" : "ic_sortview_master_normal_bg");
								if (drawable != null)
									holder.rowLayout.getChildAt(1).setBackground(drawable);
							}
						} else {
							// Without the group-volume view, the master only gets its info bar
							// back and the rest of the list is left untouched.
							holder.rowLayout.findViewById(R.id.relayout_master_info).setVisibility(View.VISIBLE);
							return;
						}
						
						continue;
					} else {
						// 如果当前item是此item的slave
						DeviceItem slaveItem = WASlaveListDeviceManager.getInstance().getDevice(holder.boundUuid);
						if (slaveItem != null) {
							// Only slaves whose router is this master are changed; their handle
							// shows only when the master's index is 0.
							if (slaveItem.pendingSlave.equals("slave") && slaveItem.router.equals(uuid)) {
								if (masterPos == 0) {
									holder.rowLayout.findViewById(R.id.drag_handle).setVisibility(View.VISIBLE);
								}else{
									holder.rowLayout.findViewById(R.id.drag_handle).setVisibility(View.GONE);
								}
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
