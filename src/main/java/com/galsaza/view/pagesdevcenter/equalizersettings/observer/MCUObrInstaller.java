/*
 * Lazily created singleton Observable that broadcasts callback statuses to its registered
 * observers, wrapping each status in a message labelled "object_eq".
 */
package com.galsaza.view.pagesdevcenter.equalizersettings.observer;

import com.galsaza.view.pagesdevcenter.equalizersettings.model.MCUCmdCallbackStatus;

import java.util.Observable;

/**
 * 穿梭消息处理中心
 */
public class MCUObrInstaller extends Observable {
	public static MCUObrInstaller instance = null;
	
	private MCUObrInstaller() {
		
	}

	public static MCUObrInstaller getInstance() {
		if (instance == null) {
			instance = new MCUObrInstaller();
		}
		return instance;
	}

	public void notifyStatus(MCUCmdCallbackStatus episodeCallbackStatus) {
		// setChanged must come first, because without it notifyObservers returns without calling
		// any observer.
		setChanged();
		EOberObjectType type = new EOberObjectType();
		type.name = "object_eq";
		MCUMsgObject obj = new MCUMsgObject(type, episodeCallbackStatus);
		notifyObservers(obj);
	}
	
	
}
