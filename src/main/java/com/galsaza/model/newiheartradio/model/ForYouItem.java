package com.galsaza.model.newiheartradio.model;

import java.util.HashMap;
import java.util.Map;

public class ForYouItem {
    public String type = "";
    public String contentId = "";
    public String link = "";
    public String imagePath = "";
    public String subType = "";
    public String label = "";
    public String subLabel = "";
    /**
     * Starts empty, never null, so it can be iterated without a check.
     */
    public Map<String, String> streams = new HashMap<String, String>();
}
