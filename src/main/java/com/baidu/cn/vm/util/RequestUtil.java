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
			// Once cancelled, results are dropped without calling the callback or removing the
			// thread entry.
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
	        // arg1 is the sender's thread id, and its entry is removed after each delivered
	        // result.
	        int tid = msg.arg1;
	        Thread t = threads.get(tid);
	        if(t != null){
	        }
	        threads.remove(tid);
			return true;
		}
	});
}
