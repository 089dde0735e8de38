/*
 * Holds a parsed current queue: its list info and album tracks, null until filled.
 */
package org.teleal.cling.support.playqueue.callback.model;

import com.galsaza.model.AlbumInfo;

import java.util.ArrayList;

public class CurrentQueueItem {
    public ListInfoItem listInfo = null;
    public ArrayList<AlbumInfo> albums = null;
}
