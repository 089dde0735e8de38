/*
 * Groups MainItem entries under a typed, titled module that carries expanded and checked flags.
 */
package com.galsaza.model.local_music;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * LocSettingItem,The whole module item.
 * 
 *
 */
public class LocSettingItem {
    public int type = 0;
    public String title = "";
	public List<MainItem> items = new ArrayList<MainItem>();
    public boolean expanded = false;
    public boolean checked = false;
}
