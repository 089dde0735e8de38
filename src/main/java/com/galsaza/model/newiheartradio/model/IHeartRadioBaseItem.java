/*
 * Base for iHeartRadio list items: subclasses give an id via getItemId, and isCurrentlyPlaying
 * matches it against the itemId of the album info playing on the app's current device.
 */
package com.galsaza.model.newiheartradio.model;

import android.text.TextUtils;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;

import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

public abstract class IHeartRadioBaseItem {

	protected abstract String getItemId();

	public String getSubtitle() {
		return "";
	}

	/**
	 * False for an empty or null id, no current device, a non-iHeartRadio source, or album info
	 * that is null or of another class.
	 */
	public boolean isCurrentlyPlaying() {
		String itemId = getItemId();
		if (!TextUtils.isEmpty(itemId)) {
			DeviceItem currentDevice = WAApplication.instance.currentDevice;
			if (currentDevice != null) {
				DeviceInfoExt deviceInfoExt = currentDevice.deviceInfoExt;
				if (IPlayQueueTypeImpl.isIHeartRadio(deviceInfoExt.getSourceName())) {
					IHeartRadioAlbumInfo ihrAlbumInfo = deviceInfoExt.albumInfo instanceof IHeartRadioAlbumInfo ? (IHeartRadioAlbumInfo) deviceInfoExt.albumInfo
							: null;
					return ihrAlbumInfo != null && ihrAlbumInfo.itemId.equals(itemId);
				}
			}
		}
		return false;
	}
}
