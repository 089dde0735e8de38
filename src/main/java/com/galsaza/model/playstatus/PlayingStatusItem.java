/*
 * Carries the status message of one play or pause notification.
 */
package com.galsaza.model.playstatus;

/**
 * 播放状态
 *
 * @ClassName: PlayingStatusItem
 */
public class PlayingStatusItem {
    public static String PLAYING_ALL_MESSAGE = "switchedto playing all ";
    public static String PAUSE_ALL_MESSAGE = "switched to pause all";
    private String status;

    public PlayingStatusItem(String status) {
        this.status = status;
    }

    /**
     * 是否是播放状态
     */
    public boolean isPlayingAll() {
        // A null status gives false, and so does any text other than an exact match with
        // PLAYING_ALL_MESSAGE, including the pause message.
        return status != null && status.equals(PLAYING_ALL_MESSAGE);
    }
}
