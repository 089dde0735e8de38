/*
 * Keeps a background service that pings each master device every few seconds, drops unresponsive
 * ones from the UPnP registry and, when enabled, holds an ongoing notification showing the current
 * track. onCreate registers the service with AlbumMetadataUpdater, starts a timer that queues one
 * PingThread per master device on a five-thread pool, and may loop a silent asset and post the
 * notification in the foreground. Album-info messages reach update, which rebuilds the
 * notification text from the current device. onDestroy undoes these steps: it deregisters, cancels
 * the timer, releases the player and removes the notification.
 */
package com.galsaza.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.zalsabex.SkinResourcesUtils;
import com.galsaza.R;
import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceInfoExt;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.albuminfo.AlbumMetadataUpdater;
import com.galsaza.model.albuminfo.MessageAlbumObject;
import com.galsaza.model.albuminfo.MessageAlbumType;
import com.galsaza.utils.UserPhoneInfo;
import com.galsaza.view.pagesmsccontent.MusicContentPagersActivity;

import config.AppConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.support.playqueue.callback.xml.IPlayQueueTypeImpl;

public class PingService extends Service implements Observer  {
	/**
	 * startForeground, notify and cancel all use this one id, so each rebuild replaces the same
	 * notification instead of adding another.
	 */
	private final int notificationId = 3;
	private ExecutorService executor;
	private Timer pingTimer = null;
	private MediaPlayer mediaPlayer = null;
	private NotificationManager notificationManager;
	/**
	 * Chooses in showNotification between startForeground and a plain notify.
	 */
	private boolean foregroundStarted = false;
	
	public class NotificationPlayButtonHandler extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			
		}
    }
	
	@Override
	public void onCreate() {
		super.onCreate();
		AlbumMetadataUpdater.getInstance().addObserver(this);
		
		// Each PingThread's run executes on this pool; one ping can block up to 3 seconds, so five
		// devices can be checked at once.
		executor = Executors.newFixedThreadPool(5);
		startPingTimer();
		
		if(AppConfig.notificationEnabled){
			// The manager is stored only on this branch, so the field stays null while
			// notifications are disabled.
			notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
			// Loops a silent track and shows the notification, which starts the service in the foreground
			startSilencePlayer();
			String str = SkinResourcesUtils.resolveString("mymusic_No_song");
			if(AppConfig.hideNoSongTitle)
				str = "";
			showNotification(str, "");
		}
	}

	private void startSilencePlayer() {
		// Any failure, such as a missing asset or a failed prepare, is printed and the service
		// carries on without sound; mediaPlayer may then be set but not playing.
		try{
			AssetFileDescriptor afd = getAssets().openFd("mmpsilence.wav");
		    mediaPlayer = new MediaPlayer();
		    mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		    mediaPlayer.setLooping(true);
		    mediaPlayer.prepare();
		    mediaPlayer.start();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
	private void releaseMediaPlayer() {
		// Null when notifications are disabled, because the player is created only in
		// startSilencePlayer.
		if(mediaPlayer != null){
			mediaPlayer.release();
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// START_NOT_STICKY tells the system not to recreate the service after it is killed; the
		// intent and its extras are not read.
		return START_NOT_STICKY;
	}
	 
	private void showNotification(String aText, String bText) {
		Intent notificationIntent = new Intent(this, MusicContentPagersActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
	            Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
	    
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification);
        //Set the text into it
        contentView.setTextViewText(R.id.notification_text_title, aText);
        contentView.setTextViewText(R.id.notification_text_artist, bText);
        
        //Broadcast sent when the play button is clicked
        Intent i = new Intent(this, NotificationPlayButtonHandler.class);
		i.putExtra("action", "togglePause");
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);
        contentView.setOnClickPendingIntent(R.id.notification_button_play, pi);
        
        Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
	    Notification notification  = new NotificationCompat.Builder(this)
		.setContentTitle(SkinResourcesUtils.resolveString("app_name"))
		.setTicker(SkinResourcesUtils.resolveString("app_name"))
		.setContentText(SkinResourcesUtils.resolveString("app_title"))
		.setSmallIcon(R.drawable.icon)
		.setLargeIcon(Bitmap.createScaledBitmap(bm, 128, 128, false))
		.setContent(contentView)
		.setContentIntent(intent)
		.setOngoing(true)
		.build();
		
	    // While the flag is false, startForeground both posts the notification and puts the
	    // service in the foreground; otherwise notify swaps the content under the same id.
	    if (foregroundStarted) {
	    	notificationManager.notify(notificationId, notification);
	    }
	    else {
	    	startForeground(notificationId, notification);
	    }
		
	}
	
	private void cancelNotification() {
		// Looks the manager up here because the field is null when notifications were never
		// enabled.
		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificationId);
		// Passing true also removes the notification tied to the foreground state.
		stopForeground(true);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound and runs only as a started service.
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Deregistering first stops album updates from calling showNotification while the service
		// is being torn down.
		AlbumMetadataUpdater.getInstance().deleteObserver(this);
		stopPingTimer();
		releaseMediaPlayer();
		cancelNotification();
	}
	
	private void startPingTimer() {
		pingTimer = new Timer();
		pingTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				List<DeviceItem> aList = WAUpnpDeviceManager.getInstance().getMasterDevices();
                if (!aList.isEmpty()) {
                	for (int i = 0; i < aList.size(); i++) {
                		DeviceItem curDevice = aList.get(i);
                    	// A new PingThread is made per device per round; the pool calls its run
                    	// method, so it works as a Runnable and is never started as a thread
                    	// itself.
                    	executor.execute(new PingThread(curDevice.ip, curDevice.uuid));
                    }
                }
			}
			
		}, 0, 5000);
	}
	
	private void stopPingTimer() {
		if (pingTimer != null) {
			pingTimer.cancel();
		}
	}
	
	private class PingThread extends Thread {
		private String host;
		private String deviceUdn;
		
		public PingThread(String host, String deviceUdn) {
			this.host = host;
			this.deviceUdn = deviceUdn;
		}
		
		@Override
		public void run() {
			// With the app in the background the device is removed without a ping, so each queued
			// device leaves the registry in that round.
			if(!((WAApplication)getApplication()).isAppForeground()) {
				removeDeviceFromRegistry();
			}
			else if (!isHostReachable(host)) {
		    	// An unreachable device is removed; while scanning is paused or idle timeout is
		    	// reached its UDN is recorded in the cache first.
		    	if (WAApplication.wifiScanPaused || WAApplication.idleTimeoutReached) {
		    		WAApplication.stringCache.put(deviceUdn, deviceUdn);
		    	}
		    	removeDeviceFromRegistry();
			}
		}
		
		private void removeDeviceFromRegistry() {
			if (WAApplication.instance.searchTemplate != null) {
				// Compares each remote device's UDN string with deviceUdn; the first match is
				// removed and the walk ends, and if none matches nothing changes.
				Iterator<RemoteDevice> i = WAApplication.instance.searchTemplate.getUpnpService().getRegistry().getRemoteDevices().iterator();
				while (i.hasNext()) {
					// An error on one entry is swallowed so the walk moves on to the next.
					try {
						RemoteDevice remoteDevice = i.next();
						if (remoteDevice.getIdentity().getUdn().toString().equals(deviceUdn)) {
			            	WAApplication.instance.searchTemplate.getUpnpService().getRegistry().removeDevice(remoteDevice);
				            return;
			            }
					}catch(Exception ex) {
						
					}
				}
			}
		}
	}
	
	/**
	 * Resolves host and asks InetAddress.isReachable with a 3000 ms limit. Any IOException,
	 * including a failed name lookup, is printed and gives false, so an unresolvable host counts
	 * as unreachable.
	 */
	public static boolean isHostReachable(String host) {
	    boolean reachable = false;
	    try {
	        InetAddress address = InetAddress.getByName(host);
	        // Try to reach the specified address within the timeout periode. 
	        // If during this periode the address cannot be reached then the methode returns false.
	        reachable = address.isReachable(3 * 1000); 
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return reachable;
	}

	@Override
	public void update(Observable observable, Object data) {
		// Only MessageAlbumObject data of type TYPE_UPDATE_ALBUMINFO rebuilds the notification;
		// any other data is ignored.
		if (data == null || !(data instanceof MessageAlbumObject)) {
			return;
		}
		MessageAlbumObject albumInfo = (MessageAlbumObject)data;
		if (albumInfo.getType().equals(MessageAlbumType.TYPE_UPDATE_ALBUMINFO)) {
			updateNotificationInfo();
		}
	}
	 
	private void updateNotificationInfo() {
		// Does nothing while notifications are disabled, since the foreground notification exists
		// only in that mode.
		if(AppConfig.notificationEnabled){
			String title="";
	        String artist=""; 
	        DeviceItem item = WAApplication.instance.currentDevice;
	        
	        if(item != null){
	        	DeviceInfoExt model = item.deviceInfoExt;
	        	// A null title becomes "" so the empty check below covers both cases.
	        	title = model.albumInfo.title == null ? "" : model.albumInfo.title;
	        	String source = model.getSourceName();
	        	artist = model.albumInfo.artist;
	        	// For a TuneIn source on a Simplified Chinese phone the artist line shows the
	        	// TuneIn label; otherwise the album artist is kept.
	        	if(IPlayQueueTypeImpl.isTuneIn(source)){
	        		if(UserPhoneInfo.isChineseSimplified())
	        			artist = SkinResourcesUtils.resolveString("content_TuneIn");
	        	}
	        }
	        // Example: with no current device, title and artist stay "", so the title becomes the
	        // "no song" string, or "" when hideNoSongTitle is set, and the artist line is blank.
	        if(TextUtils.isEmpty(title)){
	        	title = SkinResourcesUtils.resolveString("mymusic_No_song");
				if(AppConfig.hideNoSongTitle)
					title = "";
	        }
			showNotification(title, artist);
		}
	}
}
