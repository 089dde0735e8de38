/*
 * Plain serializable row model consumed by SettingActivityAdapter; defaults are empty strings,
 * zero and false.
 */
package com.galsaza.view.pagesdevcenter.local;

import java.io.Serializable;

public class SettingActItem implements Serializable {
    public String title = "";
    public String description = "";
    public String subtitle = "";
    public int type = 0;
    public boolean showMore = false;
}
