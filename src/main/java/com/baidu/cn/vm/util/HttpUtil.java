/*
 * Performs a blocking HTTP GET and delivers the body or an error code to a callback on the calling
 * thread. It uses a 15 second connect timeout and a 10 second read timeout.
 */
package com.baidu.cn.vm.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpUtil {
	private int connectTimeout = 15000;
	private int readTimeout = 10000; 
	
	 // 请求结果接口  
	public static interface RequestCallback    
    {    
        public void onSuccess(String result);    
        public void onError(int type);    
    }    
	
	public void get(String url, RequestCallback cb){

		try {
			URL service = new URL(url);
			HttpURLConnection connection = (HttpURLConnection) service.openConnection();
			connection.setRequestMethod("GET"); //设置请求方式
			connection.setConnectTimeout(connectTimeout); //设置连接超时
			connection.setReadTimeout(readTimeout); //设置读取超时
			// 获取响应码
			int responseCode = connection.getResponseCode();
			// Error codes are 0 for a null stream, 1 for any status other than 200, 2 for a
			// malformed URL and 3 for an I/O failure.
			if(responseCode == HttpURLConnection.HTTP_OK){
				InputStream is = connection.getInputStream();
				if(is != null){
					String result = readStream(is);
					cb.onSuccess(result);
				}else{
					cb.onError(0);
				}
			}else{
				cb.onError(1);
			}
		} catch (MalformedURLException e) {
			cb.onError(2);
		} catch (IOException e) {
			cb.onError(3);
		}
	}
	
	/**
	 * Decodes the stream as UTF-8 and joins lines without separators. A read error is swallowed,
	 * so partial text is returned.
	 */
	private String readStream(InputStream inputStream){
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
		try{
			String line = null;
			br = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
			while ((line = br.readLine()) != null) {
	            sb.append(line);
            }
		}catch (Exception e) {
			if (br != null) {
			    CloseUtil.closeQuietly(br);
		    }
		}finally{
			 if (br != null) {
			    CloseUtil.closeQuietly(br);
		    }
		}
		return sb.toString();
	}
}
