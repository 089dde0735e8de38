/*
 * Broadcasts play and pause switches to observers through one shared instance that the nested
 * holder class creates on first use; each notify call sends a new PlayingStatusItem carrying the
 * matching message.
 */
package com.galsaza.model.playstatus;

import java.util.Observable;

/**
 * 播放状态控制器
 *
 * @ClassName: PlayingStatusController
 */
public class PlayingStatusController extends Observable {
    private static class CREATOR {
        static PlayingStatusController INSTANCE = new PlayingStatusController();
    }

    private PlayingStatusController() {

    }

    public static PlayingStatusController getInstance() {
        return CREATOR.INSTANCE;
    }

    public void notifyPlaying() {
        // Without setChanged, Observable.notifyObservers returns without calling any observer.
        setChanged();
        notifyObservers(new PlayingStatusItem(PlayingStatusItem.PLAYING_ALL_MESSAGE));
    }

    public void notifyPaused() {
        setChanged();
        notifyObservers(new PlayingStatusItem(PlayingStatusItem.PAUSE_ALL_MESSAGE));
    }

}
