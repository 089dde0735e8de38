/*
 * Serializable speaker entry for a selection list, holding position, name, source and group ids,
 * and a selected flag.
 */
package com.galsaza.model.easylink;

import java.io.Serializable;

/**
 * 
 * SpeakerSelectModeItem
 * 
 * 
 */
public class SpeakerSelectModeItem implements Serializable {
    public int position = 0;
    public String name = null;
    public int sourceId = -1;
    public int groupId = -1;
    public boolean selected = false;
}
