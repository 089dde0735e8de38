/*
 * Supplies the shared pieces for the list adapters of the iHeartRadio screens. These are listener
 * fields that subclasses fire from their rows, a flag that hides each row's more/add button, a
 * check of whether an id matches what the current device is playing, and a Glide image loader with
 * a fixed placeholder. Its own BaseAdapter methods describe an empty list, so subclasses override
 * them and call these helpers from getView.
 */
package com.galsaza.adapter.newiheartradio;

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
import com.galsaza.model.newiheartradio.model.IHeartRadioAlbumInfo;

import java.util.List;

import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

public class IHeartRadioBaseAdapter extends BaseAdapter {
	
	public OnItemMoreClickListener moreClickListener;
	public OnItemClickListener clickListener;
	
	/**
	 * Read by subclasses during getView; setMoreHidden only stores it, so rows change on their
	 * next bind.
	 */
	protected boolean moreHidden = false;
	
	
	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	
	public static interface OnItemMoreClickListener<T>
	{
		void onItemMoreClick(int position, List<T> items);
	}
	
	public static interface OnItemClickListener<T>
	{
		void onItemClick4(int position, List<T> items);
	}
	
	public void setOnItemMoreClickListener(OnItemMoreClickListener l) {	
		moreClickListener = l;
	}
	
	public void setOnItemClickListener(OnItemClickListener l) {	
		clickListener = l;
	}
	
	/**
	 * True only when a current device exists, its source name passes
	 * IPlayQueueTypeImpl.isIHeartRadio, its albumInfo is an IHeartRadioAlbumInfo and that album's
	 * itemId equals itemId; a null itemId argument gives false.
	 */
	protected boolean isPlayingAlbum(String itemId) {
		boolean ret = false;
		
		DeviceItem currentDevice = WAApplication.instance.currentDevice;
		if(currentDevice == null) { 
			return ret;
		}			

		DeviceInfoExt deviceInfoExt = currentDevice.deviceInfoExt;
		String iheart = deviceInfoExt.getSourceName();

		if (!IPlayQueueTypeImpl.isIHeartRadio(iheart)) {
			return ret;
		}
		
		IHeartRadioAlbumInfo currentAlbum = null;
		
		if (deviceInfoExt.albumInfo instanceof IHeartRadioAlbumInfo) {
			currentAlbum = (IHeartRadioAlbumInfo)deviceInfoExt.albumInfo;
		}
		
		if (currentAlbum != null) {
			ret = currentAlbum.itemId.equals(itemId);
		}
		
		return ret;
	}
	
	protected void loadImage(Fragment f, ImageView imageView, String url) {
	    // A detached fragment has no activity to give Glide as context, so nothing is loaded.
	    if (f.getActivity() == null) {
	      return;
	    }
	    ImageLoadConfig config = ImageLoadConfig.parseBuilder(GlideMgtUtil.defConfig)
	    		.setDiskCacheStrategy(ImageLoadConfig.DiskCache.ALL)
	            .setPlaceHolderResId(R.drawable.global_album_default)
	            .setErrorResId(R.drawable.global_album_default)
	            .build();

	    GlideMgtUtil.loadStringRes(f.getActivity(), imageView, url, config, null);
	  }

	public void setMoreHidden(boolean hidden) {
		moreHidden = hidden;
	}
	
}
