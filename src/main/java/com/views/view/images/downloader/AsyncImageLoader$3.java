package com.views.view.images.downloader;

class AsyncImageLoader$3 implements Runnable {
	String url;
	AsyncImageLoader.ImageCallback callback;
	AsyncImageLoader loader;

		@Override
		public void run() {
			// Integer.MAX_VALUE is passed as position, which loadImage ignores.
			loader.loadImage(Integer.MAX_VALUE,url, callback);
		}
	}
