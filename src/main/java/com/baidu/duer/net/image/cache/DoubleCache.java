/*
 * Writes each bitmap into both the in-memory LRU cache and the disk cache, memory first.
 */
package com.baidu.duer.net.image.cache;

import android.graphics.Bitmap;

/**
 * 混合缓存
 */
public class DoubleCache implements ImageCache {

    ImageCache memoryCache = new MemoryCache();
    DiskCache diskCache = new DiskCache();

    @Override
    public void put(String url, Bitmap bitmap) {
        memoryCache.put(url, bitmap);
        diskCache.put(url, bitmap);
    }

}
