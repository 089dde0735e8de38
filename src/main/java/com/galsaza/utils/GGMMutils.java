package com.galsaza.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Small helpers of the GGMM speaker pages.
 */
public class GGMMutils {

    /** Whether the menu may offer a firmware update; off until an update check turns it on. */
    public static boolean canShowUpdate = false;

    /**
     * The text of each element named by tags in the XML, e.g. parseXmlValue(info, "ListName")
     * gives {"ListName": "Radio_3"}; a missing element maps to "".
     */
    public static Map<String, String> parseXmlValue(String xml, String... tags) {
        Map<String, String> map = new HashMap<String, String>();
        for (String tag : tags) {
            Matcher m = Pattern.compile("<" + Pattern.quote(tag) + "(?:\\s[^>]*)?>(.*?)</" + Pattern.quote(tag) + ">",
                    Pattern.DOTALL).matcher(xml == null ? "" : xml);
            map.put(tag, m.find() ? m.group(1).trim() : "");
        }
        return map;
    }
}
