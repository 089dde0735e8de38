package com.baidu.duer.net.image.cache;

import android.graphics.Bitmap;

/**
 * 缓存接口
 */
public interface ImageCache {

	/**
	 * 添加缓存
	 */
	public void put(String url, Bitmap bitmap);

}
