package com.galsaza.model.tidal.obervable;

import java.util.Observable;

/**
 * Process-wide java.util.Observable for login and my-music events of the online services.
 * Observers receive MessageItem objects.
 */
public class TidalObserInstaller extends Observable {

    private static final TidalObserInstaller instance = new TidalObserInstaller();

    private TidalObserInstaller() {
    }

    public static TidalObserInstaller getInstance() {
        return instance;
    }

    /**
     * Observers run on the posting thread, inside this call.
     */
    public void postMessage(MessageItem item) {
        // Observable.notifyObservers does nothing unless setChanged was called first, so each post
        // marks a change.
        setChanged();
        notifyObservers(item);
    }

    public void broadcastMessage(MessageItem item) {
        postMessage(item);
    }
}
