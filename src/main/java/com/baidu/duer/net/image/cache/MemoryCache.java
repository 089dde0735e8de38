/*
 * Keeps bitmaps in an LruCache whose limit is in bytes: one eighth of the VM's maximum heap. The
 * least recently used entries are evicted once the limit is passed.
 */
package com.baidu.duer.net.image.cache;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存缓存
 */
public class MemoryCache implements ImageCache {

	private LruCache<String, Bitmap> lruCache;

	@TargetApi(12)
	public MemoryCache() {

		int maxMemory = (int) Runtime.getRuntime().maxMemory();

		// For example, a 256 MB heap limit gives 32 MB. A 100x100 ARGB_8888 bitmap counts as 400
		// row bytes × 100 = 40,000.
		int cacheSize = maxMemory / 8;

		// 使用最大可用内存值的1/8作为缓存的大小。
		lruCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// 重写此方法来衡量每张图片的大小，默认返回图片数量。
				return sizeOfBitmap(key, bitmap);
			}

			// 按每行字节数乘以高度计算位图大小
			protected int sizeOfBitmap(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};

	}

	/**
	 * 从缓存中取出数据
	 */
	public Bitmap get(String url) {
		return lruCache.get(url);
	}

	@Override
	public void put(String url, Bitmap bitmap) {
		// An entry that already exists is kept and a null bitmap is ignored. The get call here
		// also marks an existing entry as recently used.
		if (get(url) == null) {
			if (bitmap != null) {
				lruCache.put(url, bitmap);
			}
		}
	}

}
