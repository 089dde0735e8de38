/*
 * Loads a bitmap for a URL from a disk folder or, failing that, over HTTP, keeps it in a URL-keyed
 * soft-reference map and returns it through an ImageCallback. Results are sent through a Handler,
 * so callbacks run on the thread that built the loader, not on the loading thread. Both load paths
 * go disk first, then network: the outer loadImage and the one in DownImageTask, which also checks
 * a cancelled flag. IdleLoadTask waits on a shared lock while the loader is not idle and then
 * skips positions outside minPosition..maxPosition unless forceLoad is set. fileUtil must be
 * assigned before any load runs.
 */
package com.views.view.images.downloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 异步懒加载图片
 * 
 */
public class AsyncImageLoader {

	/**
	 * Soft references let the garbage collector reclaim cached bitmaps under memory pressure;
	 * addImageToCache adds entries and clears the whole map.
	 */
	private HashMap<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String/* url */, SoftReference<Bitmap>>();
	
	/**
	 * Running byte total of the bitmaps added since the last clear, checked against maxCacheSize
	 * in addImageToCache.
	 */
	AtomicInteger cacheSize;
	int maxCacheSize;
	
	/**
	 * The constructor leaves this null, and every load path dereferences it, so it must be set
	 * first.
	 */
	FileUtil fileUtil;
	
	public AsyncImageLoader(int maxMemoryCache) {
		this.maxCacheSize = maxMemoryCache;
		cacheSize=new AtomicInteger();
	}
	
	/**
	 * bitmap is null when both disk and network fail; the call arrives on the handler's thread.
	 */
	public interface ImageCallback {
		public void onImageLoaded(String url, Bitmap bitmap);
	}

	private Object lock=new Object();
	
	/**
	 * Blocks on lock until another thread notifies it; an interrupt only prints the stack trace
	 * and returns, so callers go on as if woken.
	 */
	final void await() {
		try {
			synchronized (lock) {
				lock.wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * position is ignored here. A disk hit goes into memory without being saved again; a download
	 * is cached and also written to disk.
	 */
	void loadImage(int position, final String url, final ImageCallback callback) {
		
		Bitmap b=fileUtil.loadBitmap(url);
		
		if(b!=null&&b.getByteCount()>0){
			log("img no softrefrence cache: query local image ok");
			addImageToCache(url, b, false);
			notifyCallback(url, b, callback);
		}else{
			log("img no softrefrence cache: query local image failed");
			Bitmap r = downloadBitmap(url);
			if(r!=null){
				addImageToCache(url, r, true);
			}
			
			// Sent even when r is null, so the caller always gets one answer per load.
			notifyCallback(url, r, callback);
			
		}
	}
	
	/**
	 * 此过程全程对有服务器进行消息交互，非常耗时
	 */
    public Bitmap downloadBitmap(String url) {
    	// Returns null for a null or non-http URL, a non-200 status, a failed decode, or any
    	// exception, which is only logged.
    	Bitmap r = null;
    	if (url == null || !url.startsWith("http")) {
    		log("img loadImageFromNet url :" + url);
            return null;
        }

        HttpResponse resp;
        HttpEntity entity;
        try {
               HttpClient client = new DefaultHttpClient();
               client.getParams().setParameter(
                   "http.connection.timeout", 8000);
               resp = client.execute(new HttpGet(url));
               if (resp.getStatusLine().getStatusCode() == 200) {
            	   log("img loadImageFromNet connect ok  ");
                    entity = resp.getEntity();				
					BitmapFactory.Options option = new BitmapFactory.Options();
					// A sample size of 1 decodes at full resolution, so a large image costs its
					// full pixel size in memory.
					option.inSampleSize=1;
					r= BitmapFactory.decodeStream(entity.getContent(),null, option);
                    
               }
        } catch (Exception e) {
        	log("img loadImageFromNet exception :"+e.getMessage());
        }
        return r;
    }
    
    /**
     * Threads are non-daemon, so running loads keep the process alive; a Runnable that is already
     * a Thread is reused instead of wrapped.
     */
    private class AsyncThreadFactoryLocal implements ThreadFactory {
		@Override
		public Thread newThread(Runnable r) {
			Thread t;
			if (r instanceof Thread) {
				((Thread) r).setDaemon(false);
				t = (Thread) r;
			} else {
				t = new Thread(r);
				t.setDaemon(false);
			}
			return t;
		}
	}
	
	/**
	 * offer puts items at the head and remove takes from the head, so through these two calls the
	 * newest item is served first.
	 */
	private class LIFOLinkedBlockingDeque<T> extends LinkedBlockingDeque<T> {
		@Override
		public boolean offer(T e) {
			return super.offerFirst(e);
		}

		@Override
		public T remove() {
			return super.removeFirst();
		}
	}
	
	/**
	 * The caller sets the fields before start(); run loads url on this new thread.
	 */
	private class DownImageTask extends Thread{
		String url;
		ImageCallback callback;
		AsyncImageLoader loader;
		boolean cancelled;
		
		
		/**
		 * Two cancellation checks: one after a 200 response, before decoding, and one after
		 * decoding, where a cancelled bitmap is recycled and the callback gets null.
		 */
		private void loadImage(String url) {
			if (url == null || !url.startsWith("http")) {
	    		log("img loadImageFromNet url :" + url);
				loader.notifyCallback(url, null, callback);
	            return;
	        }
			Bitmap r =loader.fileUtil.loadBitmap(url);
			if(r!=null && r.getByteCount() > 0){
				log("img no softrefrence cache: query local image ok");
				loader.addImageToCache(url, r, false);
				loader.notifyCallback(url, r, callback);
			}else{
				log("img no softrefrence cache: query local image failed");
				Bitmap b=null;
				HttpResponse resp;
		        HttpEntity entity;
		        try {
		               HttpClient client = new DefaultHttpClient();
		               client.getParams().setParameter(
		                   "http.connection.timeout", 8000);
		               resp = client.execute(new HttpGet(url));
		               if (resp.getStatusLine().getStatusCode() == 200) {
		            	   log("img loadImageFromNet connect ok  ");
		            	   if(isCancelled()){
		            		   loader.notifyCallback(url, null, callback);
		            		   return;
		            	   }
		            	   
		                    entity = resp.getEntity();				
							BitmapFactory.Options option = new BitmapFactory.Options();
							option.inSampleSize=1;
							b= BitmapFactory.decodeStream(entity.getContent(),null, option);
		                    
		               }
		        } catch (Exception e) {
		        	log("img loadImageFromNet exception :"+e.getMessage());
		        }
		        if(b!=null){
		        	if(isCancelled()){
		        		loader.notifyCallback(url, null, callback);
		        		// The bitmap never reached the callback or the cache, so its pixel memory
		        		// can be freed at once.
		        		if(!b.isRecycled()){
		        			b.recycle();
		        		}
		        	}else{
		        		loader.notifyCallback(url, b, callback);
		        		loader.addImageToCache(url, b, true);
		        	}
		        }else{
		        	loader.notifyCallback(url, null, callback);
		        }
		       
			}
		}
		
		public boolean isCancelled(){
			return cancelled;
		}
		
		@Override
		public void run(){
		  loadImage(url);
	    }
	}

	
	/**
	 * what is 0 and obj carries the result, so handleMessage can call back on the handler's
	 * thread.
	 */
	private void notifyCallback(String url,Bitmap bitmap, ImageCallback callback){
		MessageCallback msg=new MessageCallback(url, bitmap, callback);
		Message m=handler.obtainMessage(0, msg);
		handler.sendMessage(m);
	}
	
	/**
	 * Built with no Looper argument, so it binds to the Looper of the thread that constructs the
	 * loader, which must have one.
	 */
	Handler handler=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			MessageCallback cb=(MessageCallback)msg.obj;
			cb.callback.onImageLoaded(cb.url, cb.bitmap);
		};
	};
	
	static final class MessageCallback {
		public MessageCallback(String url, Bitmap bitmap,
				ImageCallback callback) {
			this.url = url;
			this.bitmap = bitmap;
			this.callback = callback;
		}

		public String url;
		public Bitmap bitmap;
		public ImageCallback callback;
	}
	
	/**
	 * 保存到本地磁盘
	 * 
	 */
	class FileUtil {

		public String directory;

		/**
		 * Writes the file only if it does not already exist, so saving the same URL twice does
		 * nothing the second time; a null bitmap is ignored.
		 */
		public void saveBitmap(String url, Bitmap bm) {
			if (bm != null) {
				File destDir = new File(directory);
				if (!destDir.exists()) {
					// mkdir creates only the last folder level, so the parent must already exist.
					destDir.mkdir();
				}
				String file = toFileName(url);

				File f = new File(directory + "/" + file);
				if (!f.exists()) {
					try {
						f.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
					FileOutputStream fOut = null;
					try {
						fOut = new FileOutputStream(f);
						// JPEG has no alpha channel, so any transparency is lost on disk.
						bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
						fOut.flush();
						fOut.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Returns null if the file is missing or empty, or if decoding fails.
		 */
		public Bitmap loadBitmap(String url) {
			Bitmap bm = null;
			String file = toFileName(url);

			File f = new File(directory + "/" + file);
			if (f != null && f.exists() && f.length() !=0) {
				log("img no softrefrence cache: but exists in local:" + file);
				try {
					BitmapFactory.Options op = new BitmapFactory.Options();
					bm = BitmapFactory.decodeFile(f.getPath(), op);
					System.out.println("local image:" + bm);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return bm;
		}
		private String toFileName(String url){
			String temp= URLDecoder.decode(url).replace(":", "").replace("/", "").replace("\\", "");
			return temp;
		}
	}
	
	
	/**
	 * The size is always added first. With max 1000, total 900 and a new 200, the total reaches
	 * 1100, so the map is cleared and the total restarts at 200. A URL already in the map is still
	 * counted but is not stored or saved again.
	 */
	public synchronized void addImageToCache(String url, Bitmap bitmap, boolean saveToDisk) {
		int newSize=getBitmapSize(url, bitmap);
		int total=cacheSize.addAndGet(newSize);
		log("add image  : cacheSize" + total + " >~ " + maxCacheSize);
		if(total>maxCacheSize){
			bitmapCache.clear();
			cacheSize.set(newSize);
			try{
			System.gc();
			}catch(Exception e){}
		}
		if (!bitmapCache.containsKey(url)) {
			bitmapCache.put(url, new SoftReference<Bitmap>(bitmap));
			if (saveToDisk) {
				fileUtil.saveBitmap(url, bitmap);
			}
		}
	}

	/**
	 * Expects params[0] as the URL (via toString) and params[1] as a Bitmap, with loader set
	 * before execute.
	 */
	class TaskFileSave extends AsyncTask<Object[], Integer, Integer> {
		AsyncImageLoader loader;

		@Override
		protected Integer doInBackground(Object[]... params) {
			return saveImage(params);
		}

		protected Integer saveImage(Object[]... objects) {
			Object[] params = objects[0];
			loader.fileUtil.saveBitmap(params[0].toString(), (Bitmap) params[1]);
			return null;
		}
	}
	
	/**
	 * Inclusive range of positions that IdleLoadTask loads when forceLoad is false.
	 */
	int minPosition;
	int maxPosition;
	
	
	/**
	 * url is ignored. For example, a 100-pixel-high bitmap with 400 bytes per row gives 40000.
	 */
	public int getBitmapSize(String url, Bitmap bitmap){
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
	
	boolean isIdle;
	boolean forceLoad;
	
	static void log(String msg){
		Log.v("AsyncImageLoader", msg);
	}
	
	/**
	 * Example: with minPosition 3 and maxPosition 8, position 10 is only logged and no callback is
	 * sent; it is also skipped if the loader is still not idle after waking.
	 */
	static class IdleLoadTask implements Runnable {
		int position;
		String url;
		AsyncImageLoader.ImageCallback callback;
		AsyncImageLoader loader;

		@Override
		public void run() {
			 
				if(!loader.isIdle){
					loader.await();
				}
				if(loader.forceLoad){
					loader.loadImage(position, url, callback);
				}else if(position>loader.maxPosition||position<loader.minPosition||!loader.isIdle){
					AsyncImageLoader.log("return cancel : "+loader.minPosition+" , "+position+" , "+loader.maxPosition);
				}else{
					loader.loadImage(position, url, callback);
				}
			}
		}

	/**
	 * Integer.MAX_VALUE goes into a position that loadImage ignores, so this loads with no idle or
	 * range check.
	 */
	static class ImmediateLoadTask implements Runnable {
		String url;
		AsyncImageLoader.ImageCallback callback;
		AsyncImageLoader loader;

			@Override
			public void run() {
				loader.loadImage(Integer.MAX_VALUE,url, callback);
			}
		}
}
