/*
 * Common fields for a QingTing audio resource, extended by the station, show, category and search
 * item types. Their toAlbumInfo converters read these fields. Source name, type and tag all start
 * with the same default string.
 */
package com.galsaza.model.qingting;

import java.util.HashMap;
import java.util.Map;

/**
 * All fields are public and non-final. extras starts as an empty HashMap, so looking up a missing
 * key returns null rather than throwing.
 */
public class QingTingBaseAlbumInfoItem {
    /**
     * 一个long型，唯一标识音频资源。
     */
    public long id = 0;
    /**
     * 音频资源的名字。
     */
    public String name = "";
    /**
     * 音频资源的描述。
     */
    public String description = "";
    /**
     * 可能的取值包括：qtfm-蜻蜓FM、qdfm-蜻蜓点点、fmqq-手机QQ、fmpcqq-PC QQ、fmweb-媒立方。
     */
    public String sourceName = "Qingtingfm";
    /**
     * 可能的取值包括：station-广播节目、podcast-点播单集、album-点播合集。
     */
    public String sourceType = "Qingtingfm";
    /**
     * 可能的取值包括：qtfm-蜻蜓FM、qdfm-蜻蜓点点、fmqq-手机QQ、fmpcqq-PC QQ、fmweb-媒立方。
     */
    public String sourceTag = "Qingtingfm";
    /**
     * 未定，返回空白。
     */
    public String artist = "";
    /**
     * 指向音频资源封面图的URL。
     */
    public String imageUrl = "";
    /**
     * 音频资源的全球播放次数
     */
    public long playCount = 0;
    /**
     * 对于点播单集，表示时长，以秒为单位。
     */
    public long duration = 0;
    /**
     * http播放链接
     */
    public String link = "";
    // 扩展字段
    public Map<String, String> extras = new HashMap<>();
}
