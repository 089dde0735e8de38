package com.views.view.images.downloader;

class AsyncImageLoader$2 implements Runnable {
	int position;
	String url;
	AsyncImageLoader.ImageCallback callback;
	AsyncImageLoader loader;

	@Override
	public void run() {
			 
			// Waits for the loader to become idle; after waking it re-reads the idle flag below.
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
