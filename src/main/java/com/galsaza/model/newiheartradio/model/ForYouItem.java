package com.galsaza.model.newiheartradio.model;

import java.util.HashMap;
import java.util.Map;

public class ForYouItem {
    public String type = "";
    public String id = "";
    public String contentId = "";
    public String sublabel = "";
    public String link = "";
    public String stationType = "";
    public String name = "";
    public String imagePath = "";
    public String subType = "";
    public String contentType = "";
    public String imageUrl = "";
    public String itemId = "";
    public String label = "";
    public String subLabel = "";
    public String description = "";
    public String title = "";
    public String subtitle = "";
    public Map<String, String> streams = new HashMap<String, String>();
}
