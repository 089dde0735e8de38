/*
 * Holds what the Deezer list adapters share: tile size, the item and more-button listeners, and
 * image loading with a Deezer placeholder. It also picks cover URLs and checks whether an entry is
 * what the connected device is playing. Subclasses supply the data, the count and the views,
 * because the versions here return 0 or null.
 */
package com.galsaza.adapter.deezer;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.utils.glide.GlideMgtUtil;
import com.utils.glide.ImageLoadConfig;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.deezer.DeezerAlbumInfo;
import com.galsaza.model.deezer.DeezerEntry;
import com.galsaza.model.deezer.DeezerImage;

import java.util.List;

/**
 * 一些基本的公用方法定义等
 */
public class DeezerBaseAdadpter extends BaseAdapter {
	/**
	 * Computed once in the constructor; subclasses read itemHeight to size their covers.
	 */
	protected int itemWidth = 0;
	protected int itemHeight = 0;
	/**
	 * Public and raw-typed; subclasses call it with the row position and their own entry list.
	 */
	public OnItemClickListener clickListener;
	public OnItemMoreClickListener moreClickListener;

	public interface OnItemClickListener<T> {
		public void onItemClick(int position, List<T> entries);
	}

	public interface OnItemMoreClickListener<T> {
		public void onItemMoreClick(int position, List<T> entries);
	}

	/**
	 * Half of what remains of scanCount after three width_20 margins, using integer division. With
	 * 1080 and a 40 px margin, (1080 - 120) / 2 = 480. Height takes the same value, so tiles are
	 * square.
	 */
	public DeezerBaseAdadpter() {
		itemWidth = (WAApplication.instance.scanCount - WAApplication.instance
				.getResources().getDimensionPixelSize(R.dimen.width_20) * 3) / 2;
		itemHeight = itemWidth;
	}

	public void setOnItemMoreClickListener(
			OnItemMoreClickListener moreClickListener) {
		this.moreClickListener = moreClickListener;
	}

	public void setOnItemClickListener(OnItemClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		return null;
	}

	protected void loadImage(Fragment fragment, String url, ImageView iv) {
		// Skips the load when the fragment has no activity, because the load is tied to that
		// activity.
		if (fragment.getActivity() == null)
			return;
		// Uses crop type 0, caches all variants on disk, and sets the same Deezer artwork as both
		// the placeholder and the error image.
		ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
				.setAsBitmap(true).setCropType(0)
				.setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL)
				.setPlaceHolderResId(R.drawable.defaultrahpsodyartwork_deezer_002)
				.setErrorResId(R.drawable.defaultrahpsodyartwork_deezer_002)
				.build();
		GlideMgtUtil.loadStringRes(fragment.getActivity(), iv, url, config, null);
	}

	protected String getImageUrl(List<DeezerImage> images) {
		return DeezerEntry.pickCoverUrl(images);
	}

	/**
	 * True only when all of these hold: a device is connected, its source name contains "Deezer",
	 * and its album info is a DeezerAlbumInfo. The entry key must contain the song id as text, the
	 * titles must be equal, and the entry must have an album whose title equals the playing album.
	 * Each check returns false as soon as it fails.
	 */
	protected boolean isPlayingAlbum(DeezerEntry item) {
		boolean bFlag = false;
		DeviceItem deviceItem = WAApplication.instance.currentDevice;
		if (deviceItem == null)
			return bFlag;
		DeviceInfoExt deviceInfoExt = deviceItem.deviceInfoExt;
		String modeName = deviceInfoExt.getSourceName();
		if (modeName == null || !(modeName.contains("Deezer"))) {// 不属于deezer模式
			return bFlag;
		}

		if (!(deviceInfoExt.albumInfo instanceof DeezerAlbumInfo)) { // 专辑信息不一样
			return bFlag;
		}

		DeezerAlbumInfo dai = (DeezerAlbumInfo) deviceInfoExt.albumInfo;
		// contains is a substring test against the decimal text of the song id.
		bFlag = item.key.contains(dai.songId + "");
		if (!bFlag)
			return bFlag;
		bFlag = item.title.equals(dai.title);
		if (!bFlag)
			return bFlag;
		bFlag = item.album != null && item.album.title.equals(dai.album);
		return bFlag;
	}

	/**
	 * Applies the same device and source checks as isPlayingAlbum. It also needs the track source
	 * to be exactly "STATION-NETWORK". It then matches only by media id: the key must contain it
	 * and the id must not be "0".
	 */
	protected boolean isPlayingStation(DeezerEntry item) {
		boolean bFlag = false;
		DeviceItem deviceItem = WAApplication.instance.currentDevice;
		if (deviceItem == null)
			return bFlag;
		DeviceInfoExt deviceInfoExt = deviceItem.deviceInfoExt;
		String modeName = deviceInfoExt.getSourceName();
		if (modeName == null || !(modeName.contains("Deezer"))) {// 不属于deezer模式
			return bFlag;
		}

		String trackSource = deviceInfoExt.getTrackSource();
		if (!trackSource.equals("STATION-NETWORK"))
			return bFlag;

		if (!(deviceInfoExt.albumInfo instanceof DeezerAlbumInfo)) { // 专辑信息不一样
			return bFlag;
		}

		DeezerAlbumInfo dai = (DeezerAlbumInfo) deviceInfoExt.albumInfo;
		bFlag = item.key.contains(dai.mediaId) && !dai.mediaId.equals("0");
		return bFlag;
	}
}
