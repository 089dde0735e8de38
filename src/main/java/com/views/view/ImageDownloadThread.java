/*
 * Fetches one image over HTTP on its own thread, decodes a downsampled bitmap, caches it and a
 * blurred copy in the owning loader, and reports both through the callback. loader, url and
 * callback must be set before start. Every failure path that has a callback ends in onError.
 */
package com.views.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * <p>
 * 简单的线程实现，没有线程池
 */
class ImageDownloadThread extends Thread {

	CacheBitmapLoader loader;
	/**
	 * <p>
	 * 图片下载地址
	 * */
	String url;

	/**
	 * <p>
	 * 回调器
	 */
	CacheBitmapLoader.ImageCallback callback;

	@Override
	public void run() {
		// Only URLs beginning with http: pass, so https: addresses are rejected here.
		if (this.url == null || !this.url.startsWith("http:")
				|| callback == null) {
			loader.log("loadBitmapFromNet exception："
					+ "ImageCallback is null or image url is invalid==" + url);
			if (callback != null) {
				callback
						.onError(new IllegalArgumentException(
								"ImageCallback is null or image url is invalid==" + url));
			}
			return;
		}
		// 尝试清理缓存大小
		loader.trimCache();

		HttpClient client = new DefaultHttpClient();
		// Only the connect timeout is set, at 5000 ms.
		client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
				5000);
		HttpGet get = new HttpGet(url);

		try {
			HttpResponse response = client.execute(get);
			// 获取响应码
			if (response.getStatusLine().getStatusCode() == 200) {

				HttpEntity entity = response.getEntity();
				Bitmap bitmap = null;
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The response body is read once into memory; this decode only fills in outWidth and
				// outHeight.
				byte[] data = EntityUtils.toByteArray(entity);
				options.inJustDecodeBounds = true;
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
						options);
				int max = options.outWidth > options.outHeight ? options.outWidth
						: options.outHeight;
				// Halves while half the longer side is still at least 300: 2400 px gives be=8 and
				// about 300 px, while 500 px stays at be=1.
				int be = 1;
				while (max / 2 >= 300) {
					max = max / 2;
					be = be * 2;
				}
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inSampleSize = be;
				// The cache keys add a suffix to the URL, so the plain and blurred bitmaps of one
				// image stay apart.
				String bitmapUrlKey = url + "_bm";
				String bitmapUrlKeyForBlur = url + "_blur";

				// An undecodable body leaves bitmap null. If a blur is then computed, it throws,
				// and the catch reports the error through onError.
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
						opt);
				loader.cacheBitmap(loader.cache, bitmapUrlKey, bitmap);
				Bitmap blurBitmap = null;
				SoftReference<Bitmap> blurBitmapRef = loader.cache
						.get(bitmapUrlKeyForBlur);
				// The plain bitmap is always decoded again, but a cached blur is reused while its
				// reference is alive and not recycled.
				if (blurBitmapRef != null) {
					blurBitmap = blurBitmapRef.get();
					if (blurBitmapRef.get() == null || blurBitmap.isRecycled()) {
						loader.log(" restart Blur which is wasting");
						blurBitmap = BitmapBlur.blur(bitmap);
						loader.cacheBitmap(loader.cache, bitmapUrlKeyForBlur,
								blurBitmap);
					} else {
						loader.log(" Blur cache enbled");
					}
				} else {
					loader.log(" restart Blur which is wasting");
					blurBitmap = BitmapBlur.blur(bitmap);
					loader.cacheBitmap(loader.cache, bitmapUrlKeyForBlur,
							blurBitmap);
				}
				callback.onImageLoaded(url, bitmap, blurBitmap);
				loader.log(" from net download image and cache ok");
				return;
			}
			loader.log("loadBitmapFromNet exception: Response Code is "
					+ response.getStatusLine().getStatusCode());
			callback.onError(new IllegalArgumentException(" Response Code is "
					+ response.getStatusLine().getStatusCode()));

			return;
		} catch (Exception e) {
			loader.log("loadBitmapFromNet exception" + e);
			callback.onError(e);
			e.printStackTrace();

		}
	}

}
