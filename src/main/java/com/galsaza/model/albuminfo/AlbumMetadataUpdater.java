/*
 * Broadcasts playback and screen updates as MessageAlbumObject messages to observers registered
 * with java.util.Observable. One shared instance is reached through getInstance. Each public
 * method tags its data with a MessageAlbumType and hands it to postMessage, which marks the object
 * changed and then calls every observer's update on the calling thread.
 */
package com.galsaza.model.albuminfo;

import java.util.Observable;

public class AlbumMetadataUpdater extends Observable {

	private AlbumMetadataUpdater() {
	};

	/**
	 * 单例
	 */
	private final static class IBinder {
		/**
		 * The instance lives in a nested holder class, so it is created on the first call to
		 * getInstance, and class initialization makes that creation thread-safe.
		 */
		public static final AlbumMetadataUpdater INSTANCE = new AlbumMetadataUpdater();
	}

	public static AlbumMetadataUpdater getInstance() {
		return IBinder.INSTANCE;
	}

	public void updateCover(Object data) {
		postMessage(MessageAlbumType.TYPE_UPDATE_COVER, data);
	}

	public void updateAlbumInfo(Object data) {
		postMessage(MessageAlbumType.TYPE_UPDATE_ALBUMINFO, data);
	}

	public void updateVolume(Object data) {
		postMessage(MessageAlbumType.TYPE_UPDATE_VOLUME, data);
	}

	public void updateSeekTime(Object data) {
		postMessage(MessageAlbumType.TYPE_UPDATE_SEEKTIME, data);
	}

	public void updatePlayStatus(Object data) {
		postMessage(MessageAlbumType.TYPE_UPDATE_PLAYSTATUS, data);
	}

	public void updatePlayMode(Object data) {
		postMessage(MessageAlbumType.TYPE_UPDATE_PLAYMODE, data);
	}

	public void updateChannel(Object data) {
		postMessage(MessageAlbumType.TYPE_UPDATE_CHANNEL, data);
	}

	public void updateCoverCommonBlurBg(Object data) {
		postMessage(MessageAlbumType.TYPE_UPDATE_COVER_COMMON_BLURBG, data);
	}

	public void alarmContextChanged(Object data) {
		postMessage(MessageAlbumType.TYPE_ALARM_CONTEXT_CHANGED, data);
	}

	public void alarmMainChanged() {
		postMessage(MessageAlbumType.TYPE_ALARM_MAIN_CHANGED, null);
	}

	public void slideToDeviceList() {
		postMessage(MessageAlbumType.TYPE_SLIDE_TO_DEVICELIST, null);
	}

	private void postMessage(MessageAlbumType type, Object data) {
		// setChanged must come first, because notifyObservers returns without calling any observer
		// unless the object is marked changed.
		super.setChanged();
		super.notifyObservers(new MessageAlbumObject(type, data));
	}

	/**
	 * 全部更新
	 */
	public void updateAll(Object data) {
		postMessage(MessageAlbumType.TYPE_UPDATE_ALL, data);
	}
	
	/**
	 * 别名更新
	 * 
	 */
	public void updateAlias() {
		// This follows the same steps as postMessage but sends no data.
		super.setChanged();
		super.notifyObservers(new MessageAlbumObject(MessageAlbumType.TYPE_UPDATE_ALIAS, null));
	}

}
