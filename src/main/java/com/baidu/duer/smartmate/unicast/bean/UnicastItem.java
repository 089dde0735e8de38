package com.baidu.duer.smartmate.unicast.bean;

import java.util.List;

/**
 * 有声内容条目；artist 可能是字符串或数组，由 UnicastItemDeserializer 统一为列表。
 */
public class UnicastItem {
    private String id;
    private String title;
    /**
     * A list for both JSON shapes of artist; null when the field is missing.
     */
    private List<String> artist;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getArtist() {
        return artist;
    }

    public void setArtist(List<String> artist) {
        this.artist = artist;
    }
}
