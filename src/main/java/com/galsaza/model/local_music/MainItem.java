/*
 * Serializable settings entry for one music source: display name, icon resource, numeric source id
 * and three state flags.
 */
package com.galsaza.model.local_music;

import java.io.Serializable;

/**
 * 
 * MainItem,The song menu item.
 *
 */
public class MainItem implements Serializable {
    public String name = "";
    public int iconResId = 0;
    public int sourceId = -1;
    public boolean enabled = false;
    public boolean configured = false;
    public boolean supported = false;
}
