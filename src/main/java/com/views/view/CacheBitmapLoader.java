/*
 * Keeps decoded bitmaps in a string-keyed map of soft references, so the collector may reclaim
 * them under memory pressure. Puts and trims are serialised on one lock object. Download threads
 * store results through cacheBitmap and call trimCache before each fetch, and callbacks receive
 * both the plain and the blurred bitmap.
 */
package com.views.view;

import android.graphics.Bitmap;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.HashMap;

/**
 * <p>
 * 支持软引用缓存、线程请求的后台Image加载器，通过回调输出bitmap
 */
public class CacheBitmapLoader {

	public interface ImageCallback {
		public void onImageLoaded(String url, Bitmap bitmap, Bitmap blurBitmap);

		public void onError(Throwable e);
	}

	private boolean loggingEnabled = false;

	/**
	 * <p>
	 * 同步锁
	 * */
	private Object lock = new Object();

	/**
	 * <p>
	 * 缓存
	 * */
	HashMap<String, SoftReference<Bitmap>> cache;

	final void cacheBitmap(HashMap<String, SoftReference<Bitmap>> cache,
			String urlStr, Bitmap bitmap) {
		synchronized (lock) {
			cache.put(urlStr, new SoftReference<Bitmap>(bitmap));
		}
	}

	final void trimCache() {
		synchronized (lock) {
			// Once more than ten entries exist, every cached bitmap still alive is recycled and
			// the whole map is emptied, not just the oldest entries.
			if (cache.size() > 10) {
				String[] keys = cache.keySet().toArray(new String[0]);
				for (int i = 0; i < keys.length; i++) {
					SoftReference<Bitmap> ref = cache.remove(keys[i]);
					if (ref != null) {
						Bitmap bmp = ref.get();
						if (bmp != null && !bmp.isRecycled()) {
							bmp.recycle();
						}
					}

				}
				// 强制gc
				cache.clear();
				System.gc();
				log("try clear imagecache , gc ok");
			}

		}
	}

	final void log(String info) {
		if (loggingEnabled)
			Log.w(this.getClass().getSimpleName(), info);
	}

}
