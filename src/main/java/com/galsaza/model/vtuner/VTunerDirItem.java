package com.galsaza.model.vtuner;

/**
 * A vTuner directory: its title (category) and the url of its list.
 */
public class VTunerDirItem extends VTunerBaseItem {
    public String category = "";
    public String fallbackName = "";
    public String url = "";
    /**
     * order is 0 until set, so unset entries share the same rank.
     */
    public int order;
    public String urlDirBackUp = "";
    public String iconTitle = "";
}
