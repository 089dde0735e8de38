/*
 * Data for one preset slot: display name, subtitle, image, album list, source and channel, plus
 * the Activity and View it is shown in.
 */
package com.galsaza.model;

import android.app.Activity;
import android.view.View;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PresetModeItem implements Serializable {

    public Activity activity;
    public String name;
    public String subtitle = "";
    public String imageUrl = "";

    public int type;
    public List<AlbumInfo> albums = new ArrayList<AlbumInfo>();

    public View view;
    public long createdAt;
    public String songId = "";
    public String stationId = "";
    public String extra = "";
    public int position;
    public boolean enabled = false;
    public String source;
    
    public String channel = "";
    
    public String deviceId = "";

    public PresetModeItem() {

    }
    
    /**
     * Returns "_#~" followed by the local time as yyyy-MM-dd HH:mm:ss, so two tags made within the
     * same second are equal. A new SimpleDateFormat is built on each call.
     */
    public static String generateTimestampTag()
    {
    	SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	
    	return new String("_#~" + ft.format(new Date(System.currentTimeMillis())));
    }
}
