package com.galsaza.model.vtuner;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of vTuner directories made up on the phone (e.g. "Music", "Talk").
 */
public class VTunerClassifyItem extends VTunerBaseItem {
    public String category = "";
    /**
     * Starts as an empty list and holds any VTunerBaseItem, directory or station.
     */
    public List<VTunerBaseItem> children = new ArrayList<VTunerBaseItem>();
}
