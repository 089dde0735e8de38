/*
 * Base fragment for playback screens that keeps album art, a cached bitmap and the current source
 * id in static fields, so every screen instance reads the same values. Helpers read the
 * application's current device to work out its display name, its group name, whether it plays
 * Spotify or a Spotify show, and whether it has menu items. Setting album art or the cached bitmap
 * also notifies the album metadata updater singleton.
 */
package com.galsaza.view.pagesmsccenter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.model.menubar.MenuBar;
import com.galsaza.model.menubar.MenuBarConstantsImpl;
import com.galsaza.service.WASlaveListDeviceManager;

import java.util.List;

public class BasePlayView extends Fragment {
	/**
	 * Static and overwritten in each onCreate, so it holds the runtime class name of the most
	 * recently created screen.
	 */
	protected static String className = "";

	public static Bitmap cachedBitmap = null;
	public static Bitmap albumBitmap = null;
	public static BitmapDrawable albumDrawable = null;
	protected static String currentSource = "";
	protected String defaultImageName = "unkown_image";
	protected boolean useDefaultImage = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		className = this.getClass().getName();
	}
	
	/**
	 * A null bitmap clears both the bitmap and its drawable, and the blur background update still
	 * receives the null.
	 */
	protected void setAlbumArt(Bitmap bitmap) {
		albumBitmap = bitmap;
		if (bitmap == null) {
			albumDrawable = null;
		} else {
			albumDrawable = new BitmapDrawable(bitmap);
		}
		AlbumMetadataUpdater.getInstance().updateCoverCommonBlurBg(new Object[]{bitmap});
	}
	
	protected void setCachedBitmap(Bitmap bitmap) {
		cachedBitmap = bitmap;
		// The static field is set before the updater is notified, so the field already holds the
		// new bitmap when updateCover runs.
		AlbumMetadataUpdater.getInstance().updateCover(null);
	}
	
	// True when the menu bar built from the device's capability masks has key 1 or 2, or the extra source is set
	protected boolean hasMenuItems() {
		boolean bBt = false;
		DeviceItem selectedPlayer = getDeviceItem();
		if (selectedPlayer != null && selectedPlayer.deviceProperty != null) {
			int ncapMask = selectedPlayer.deviceProperty.capability;
			int ncapMask1 = selectedPlayer.deviceProperty.plmSupport;
			int ncapMask2 = selectedPlayer.deviceProperty.capability1;
			// The constructor takes the masks in the order capability1, plmSupport, capability,
			// which is the reverse of how they are read above.
			MenuBar menuBar = new MenuBar(ncapMask2, ncapMask1, ncapMask);
			
			if (MenuBarConstantsImpl.hasPlmFeature(menuBar, 1)
					|| MenuBarConstantsImpl.hasPlmFeature(menuBar, 2)
					|| !TextUtils.isEmpty(selectedPlayer.deviceProperty.extraSettings)) {
				bBt = true;
			}
		}
		return bBt;
	}
	
	protected DeviceItem getDeviceItem() {
		return WAApplication.instance.currentDevice;
	}
	
	protected DeviceInfoExt getDeviceInfo() {
		DeviceItem item = WAApplication.instance.currentDevice;
		return item != null ? item.deviceInfoExt : null;
	}
	
	protected boolean isSpotify() {
		boolean bSpotify = false;
		DeviceInfoExt info = getDeviceInfo();
		if (info != null) {
			String trackSource = info.getTrackSource();
			// Trimming and upper-casing make the match case-insensitive, so " spotify " counts as
			// Spotify.
			if (!TextUtils.isEmpty(trackSource) && trackSource.trim().toUpperCase().equals("SPOTIFY")) {
				bSpotify = true;
			}
		}
		return bSpotify;
	}
	
	protected boolean isSpotifyShow() {
		boolean bSpotify = false;
		DeviceInfoExt info = getDeviceInfo();
		if (info != null) {
			String trackSource = info.getTrackSource();
			String sourceName = info.getSourceName();
			// Both strings are upper-cased, so a source name such as "spotify:show:abc" matches
			// the "SPOTIFY:SHOW" prefix.
			if (!TextUtils.isEmpty(trackSource) && trackSource.trim().toUpperCase().equals("SPOTIFY")
					&& sourceName.trim().toUpperCase().startsWith("spotify:show".toUpperCase())) {
				bSpotify = true;
			}
		}
		return bSpotify;
	}
	
	protected boolean isCurrentDevice(DeviceInfoExt ext) {
		return isCurrentSource(ext.getUuid());
	}
	
	protected boolean isCurrentSource(String uuid) {
		// currentSource starts as an empty string, so a null uuid gives false.
		return currentSource.equals(uuid);
	}
	
	protected void setCurrentSource(String value) {
		currentSource = value;
	}
	
	protected String getDeviceName() {
		String strDevice = "";
		DeviceItem item = getDeviceItem();
		if (item == null) {
			strDevice = "";
		} else {
			strDevice = item.name;
			// A blank name falls back to ssidName, and if that is also blank the result is an
			// empty string.
			if (strDevice.trim().length() == 0) {
				strDevice = item.ssidName;
				if (strDevice.trim().length() == 0) {
					strDevice = "";
				}
			}
		}
		return strDevice;
	}

	//获取多房间speaker group对应的播放speaker名称
	protected String getGroupDeviceName() {
		String strDevice = "";
		DeviceItem item = getDeviceItem();
		if (item == null) {
			strDevice = "";
		} else {
			List<DeviceItem> mSpeakerLists = WASlaveListDeviceManager.getInstance().getDevicesByGroup(item.uuid);
			// When the device has speakers grouped under its uuid, its label is preferred, with
			// the device name used if the label is empty.
			if ((mSpeakerLists != null) && (mSpeakerLists.size() > 0)) {
				String currGroupRole = item.label;
				strDevice = currGroupRole;
				if(TextUtils.isEmpty(currGroupRole)){
					strDevice =  getDeviceName();
				}
			} else {
				strDevice =  getDeviceName();
			}
		}
		return strDevice;
	}

	// Set-up steps of the screens; each screen overrides the ones it has
	public void initUtils() {
	}
}
