/*
 * Holds a stream URL with free, quality and preview markers; it is Serializable, and every value
 * starts empty, false or zero.
 */
package com.galsaza.model.qobuz;

import java.io.Serializable;

/**
 * @ClassName QobuzStreamingItem Qobuz在线播放提供者Model
 */
public class QobuzStreamingItem implements Serializable {
    /**
     * 播放链接URL
     */
    public String url = "";

    /**
     * 可否播放
     */
    public boolean isFree = false;
    public int quality = 0;
    public boolean isPreview = false;
}
