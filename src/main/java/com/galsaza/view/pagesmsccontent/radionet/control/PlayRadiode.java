/*
 * Starts or toggles playback of a radio item on the application's current device. play stores the
 * item list. If the chosen item already matches what the device reports as playing, it toggles
 * play and pause through the DLNA provider; otherwise it builds a play queue from the whole list
 * and pushes it. One shared instance holds the host activity, the last listener and the last list.
 * pushItemToPlayer reads that stored list, so play must run first. After a push, a loading
 * indicator is shown and a timer removes it.
 */
package com.galsaza.view.pagesmsccontent.radionet.control;

import android.app.Activity;
import android.os.Handler;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.app.WAApplication;
import com.galsaza.model.AlbumInfo;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.service.MusicPushHelper;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;
import com.galsaza.view.pagesmsccontent.radionet.RadioNetGetData;
import com.galsaza.view.pagesmsccontent.radionet.model.RadioItem;
import com.galsaza.view.pagesmsccontent.radionet.model.RadiodeType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.teleal.cling.support.playqueue.callback.browsequeue.total.SourceItemBase;

public class PlayRadiode {
	/**
	 * Shared instance created by getInstance; the public constructor can still create separate
	 * ones.
	 */
	private static PlayRadiode instance = null;

	/**
	 * Set only by playWithListener and kept afterwards, so a later plain play call still reports
	 * to the last listener given.
	 */
	IDlnaQueryListener queryListener;
	private Activity activity;
	/**
	 * Last list passed to play; pushItemToPlayer indexes into it with the same index.
	 */
	List<RadioItem> radioItems;
	/**
	 * Bound to the Looper of the thread that constructs the instance; it runs the delayed hide of
	 * the loading indicator.
	 */
	private Handler handler = new Handler();


	/**
	 * Each caller's activity replaces the one kept before, so a destroyed host is not used again.
	 */
	public static PlayRadiode getInstance(Activity activity){
		if(instance == null){
			instance = new PlayRadiode(activity);
		}
		instance.activity = activity;
		
		return instance;
	}

	public PlayRadiode(Activity activity) {
		this.activity = activity;
	}

	public void playWithListener(List<RadioItem> items, int index,IDlnaQueryListener listener){
		queryListener = listener;
		play(items, index);
	}
	
	public void play(List<RadioItem> items, int index) {
		radioItems = items;
		
		// Without a current device nothing happens, and the listener is not called.
		final DeviceItem deviceItem =  WAApplication.instance.currentDevice;
		
		if (deviceItem == null)  {
			return;
		}
		
		final DeviceInfoExt deviceInfo = deviceItem.deviceInfoExt;
		
		// isItemPlaying returns true only when the reported status is PLAYING, so a tap on the
		// playing item sends pause and records PAUSED_PLAYBACK. The other branches map STOPPED and
		// PAUSED_PLAYBACK to play and PLAYING.
		if (isItemPlaying(items.get(index))) {
			String status = deviceInfo.getPlayStatus();
			if (status.equals("STOPPED")) {
				WAApplication.instance.getDlnaServiceProvider().play();
				status = "PLAYING";
			} else if (status.equals("PLAYING")) {
				WAApplication.instance.getDlnaServiceProvider().pause();
				status = "PAUSED_PLAYBACK";
			} else if (status.equals("PAUSED_PLAYBACK")) {
				WAApplication.instance.getDlnaServiceProvider().play();
				status = "PLAYING";
			}

			// The new status is written locally at once, before the device confirms it, so views
			// reading deviceInfoExt see the change immediately. Any other status is written back
			// unchanged.
			deviceInfo.setPlayStatus(status);
			
			// The listener is called with a null map; no result from the device is passed on.
			if (queryListener != null) {
				queryListener.onResult((Map) null);
			}
			
		} else {
			pushItemToPlayer(index);
		}
	}
	
	/**
	 * Compares the item with the album info the device reports. Podcasts and any other non-station
	 * type need title and play URI to be equal, ignoring case. A station only needs the device
	 * title to contain the station title, ignoring case, so device title "Jazz FM - Song" matches
	 * station "jazz fm". Every match also needs status PLAYING.
	 */
	private boolean isItemPlaying(RadioItem item) {
		
		final DeviceItem deviceItem =  WAApplication.instance.currentDevice;
		
		if (deviceItem == null)  {
			return false;
		}
		
		final DeviceInfoExt deviceInfo = deviceItem.deviceInfoExt;
		if (item.type.equals(RadiodeType.PODCAST)) {
			if (deviceInfo.albumInfo.title.equalsIgnoreCase(item.title)
					&& deviceInfo.albumInfo.playUri.equalsIgnoreCase(item.playUri)
					&& deviceInfo.getPlayStatus().equals("PLAYING")) {
				return true;
			}
		} else if (item.type.equals(RadiodeType.STATION)) {
			if (!deviceInfo.albumInfo.title.toLowerCase().contains(item.title.toLowerCase())) {
				return false;
			}
			
			if (deviceInfo.getPlayStatus().equals("PLAYING")) {
				return true;
			}
		} else {
			if (deviceInfo.albumInfo.title.equalsIgnoreCase(item.title)
					&& deviceInfo.albumInfo.playUri.equalsIgnoreCase(item.playUri)
					&& deviceInfo.getPlayStatus().equals("PLAYING")) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Always brings the menu page forward, so the host must be a MusicContentPagersActivity or the
	 * cast throws. With true, the indicator is shown and hidden 3000 ms later, whether or not
	 * playback has started. With false, nothing else happens.
	 */
	private void showLoading(boolean isLoading) {
		((MusicContentPagersActivity)activity).showMenuPageAnimated(true);
		if (isLoading) {
			WAApplication.instance.showLoading(activity, true, SkinResourcesUtils.resolveString("radionet_Loading____"));
			
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					
					WAApplication.instance.showLoading(activity, false, null);
				}
			}, 3000);
		}
	}
	
	/**
	 * indx indexes radioItems as stored by the last play call; an empty or null list pushes
	 * nothing.
	 */
	private void pushItemToPlayer(int indx) {
		List<AlbumInfo> list = new ArrayList<AlbumInfo>();
		
		List<RadioItem> items = radioItems;
		
		if (items == null || items.size() <= 0)
			return;
		
		// An item that is already playing is not pushed again; only the menu page is shown.
		if (isItemPlaying(items.get(indx))) {
			showLoading(false);
			return;
		}
		
		// Reports the play to the radio service. All three callbacks are empty, so the outcome
		// does not affect the push. The cast works because RadioItem is an AlbumInfo.
		new RadioNetGetData().reportPlaylogDefault(activity, (AlbumInfo) items.get(indx), new RadioNetGetData.ResponseLister() {
			
			@Override
			public void onListResultWithPage(String query, int page, int totalPageCount, List<RadioItem> datas) {
				
			}
			
			@Override
			public void onListResult(String query, int totalCount, List<RadioItem> datas) {
				
			}
			
			@Override
			public void onError(Throwable error) {
			}
		});
		
		AlbumInfo info = items.get(indx);
		final DeviceItem deviceItem = WAApplication.instance.currentDevice;
		// Stamps the current device with the chosen item's title, play URI and sort key, plus the
		// current time.
		if (deviceItem != null) {
			deviceItem.hidden = false;
			deviceItem.description = info.title + "-" + info.playUri;
			deviceItem.retryCount = 0;
			deviceItem.alias = info.sortKey;
			deviceItem.macAddress = info.title;
			deviceItem.note = info.playUri;
			deviceItem.timestamp = System.currentTimeMillis();
			deviceItem.enabled = false;
		}
		
		// Converts every item, not only the chosen one, so the device gets the whole list as its
		// queue. Items that convert to null are left out.
		int count = items.size();
		for(int i = 0; i < count; i++){
			RadioItem t = items.get(i);
			AlbumInfo albumInfo = RadioItem.toAlbumInfo(t);
			if (albumInfo != null)
				list.add(albumInfo);
		}
		
		RadioItem radioItem = this.radioItems.get(indx);
		String tag = "";
		if (radioItem  instanceof RadioItem) {
			RadioItem e = radioItem;
			tag = e.tagName;
		} else {
			tag += radioItem.tagCode;
		}
		
		// For stations, the now-playing text becomes the track title and the station name becomes
		// the artist and names the queue.
		if (radioItem.type.contains(RadiodeType.STATION)) {
			SourceItemBase s = new SourceItemBase();
			s.name = radioItem.title;
			list.get(indx).artist = radioItem.title;
			list.get(indx).title = radioItem.nowPlaying;
			s.source = "RadioNet";
			s.searchUrl = radioItem.playUri;
			s.loaded = true;
			
			MusicPushHelper.pushPlayQueue(s, list, indx, queryListener);
		} else if (radioItem.type.contains(RadiodeType.EPISODE)) {
			// Episodes name the queue and set the artist from nowPlaying, and keep their own
			// title.
			SourceItemBase s = new SourceItemBase();
			s.name = radioItem.nowPlaying;
			list.get(indx).artist = radioItem.nowPlaying;
			s.source = "RadioNet";
			s.searchUrl = radioItem.playUri;
			s.loaded = true;
			
			MusicPushHelper.pushPlayQueue(s, list, indx, queryListener);
		} else {
			// Other types name the queue after the title and leave the converted album entries as
			// they are.
			SourceItemBase s = new SourceItemBase();
			s.name = radioItem.title;
			s.source = "RadioNet";
			s.searchUrl = radioItem.playUri;
			s.loaded = true;
			
			MusicPushHelper.pushPlayQueue(s, list, indx, queryListener);
		}
		
		// The indicator appears after pushPlayQueue returns, and the 3000 ms timer clears it.
		showLoading(true);
	}
}
