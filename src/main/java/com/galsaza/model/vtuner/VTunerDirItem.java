package com.galsaza.model.vtuner;

/**
 * A vTuner directory: its title (also read as name and category) and the url of its list.
 */
public class VTunerDirItem extends VTunerBaseItem {
    public String category = "";
    public String name = "";
    public String fallbackName = "";
    public String url = "";
    public int order;
    public String dirTitle = "";
    public String urlDir = "";
    public String urlDirBackUp = "";
    public String iconTitle = "";
}
