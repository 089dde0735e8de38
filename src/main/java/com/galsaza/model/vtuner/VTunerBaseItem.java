package com.galsaza.model.vtuner;

/**
 * One entry of a vTuner list; title holds the entry kind ("Dir" or "Station").
 */
public class VTunerBaseItem {
    /**
     * Nothing here keeps title in step with the subclass, so set it when filling an entry.
     */
    public String title = "";
}
