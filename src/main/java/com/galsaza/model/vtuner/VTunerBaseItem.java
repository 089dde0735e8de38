package com.galsaza.model.vtuner;

/**
 * One entry of a vTuner list; title and type both hold the entry kind ("Dir" or "Station").
 */
public class VTunerBaseItem {
    public String title = "";
    public String type = "";
}
