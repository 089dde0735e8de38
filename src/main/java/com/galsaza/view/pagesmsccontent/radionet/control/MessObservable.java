/*
 * Lazily created shared Observable. Its postMessage calls setChanged first, because
 * notifyObservers skips every observer unless the changed flag is set.
 */
package com.galsaza.view.pagesmsccontent.radionet.control;

import java.util.Observable;

public class MessObservable extends Observable{
	private static MessObservable instance;
	
	public static MessObservable getInstance() {
		if (instance != null)
			return instance;

		instance = new MessObservable();
		return instance;
	}
	
	public void postMessage(android.os.Message msg){
		setChanged();
		notifyObservers(msg);
	}
}
