/*
 * Runs HTTP GETs on worker threads and hands their results to one callback on the thread whose
 * Looper created the handler. Each HttpGetTask calls HttpUtil.get and posts message 0 with the
 * body or 1 with the error code, tagging arg1 with its thread id. The handler dispatches to
 * callback, which must be set before results arrive.
 */
package com.baidu.cn.vm.util;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class RequestUtil {
	private static RequestUtil instance = null;
	
	HttpUtil.RequestCallback callback = null;
	
	boolean cancelled = false;
	
	private Map<Integer, Thread> threads =  new HashMap<Integer, Thread>();
	

	
	Handler	handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			// Once cancelled is set, results are dropped without reaching the callback, and the
			// thread entry is left in place.
			if(cancelled){
				return true;
			}
	        switch (msg.what) {  
	            case 0:  
            		callback.onSuccess((String)msg.obj);
	                break;  
	            case 1:  
	            	callback.onError((Integer)msg.obj);
	                break;  
	        }  
	        int tid = msg.arg1;
	        Thread t = threads.get(tid);
	        if(t != null){
	        }
	        // The entry removed is keyed by the thread id truncated to int in arg1.
	        threads.remove(tid);
			return true;
		}
	});

	/**
	 * Both url and requestUtil must be set before run, since run reads each of them.
	 */
	static class HttpGetTask
		implements Runnable
	{
		String url;
		RequestUtil requestUtil;

		@Override
		public void run()
		{
			new HttpUtil().get(this.url, new HttpUtil.RequestCallback()
			{
				@Override
				public void onSuccess(String paramAnonymousString) {
					Message localMessage = new Message();
					localMessage.obj = paramAnonymousString;
					localMessage.what = 0;
					localMessage.arg1 = (int)Thread.currentThread().getId();
					HttpGetTask.this.requestUtil.handler.sendMessage(localMessage);
				}

				@Override
				public void onError(int paramAnonymousInt) {
					Message localMessage = new Message();
					localMessage.what = 1;
					localMessage.arg1 = (int)Thread.currentThread().getId();
					localMessage.obj = Integer.valueOf(paramAnonymousInt);
					HttpGetTask.this.requestUtil.handler.sendMessage(localMessage);
				}
			});
		}
	}
}
