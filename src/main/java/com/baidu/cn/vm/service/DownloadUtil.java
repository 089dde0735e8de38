/*
 * Downloads a URL on a worker thread and turns byte counts into percent callbacks on the thread
 * that called start. The worker connects, records the content length, clears FileUtil.cancelled
 * and lets FileUtil.downloadStream write the file. That method posts message 0 with the running
 * byte total and 1 at the end, while an exception here posts 2.
 */
package com.baidu.cn.vm.service;

import android.os.Handler;
import android.os.Message;

import com.baidu.cn.vm.util.FileUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadUtil {
	private Thread downloadThread = null;
	private Handler handler = null;
	private int contentLength = 0;
	/**
	 * Next percent to report, counting up from 1 and reset to 1 on finish or failure.
	 */
	private int progressStep = 1;
	private String url = null;
	private ProgressInterface progressInterface = null;
	private Runnable downloadRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				HttpURLConnection localHttpURLConnection = (HttpURLConnection) new URL(
						DownloadUtil.this.url).openConnection();
				localHttpURLConnection.connect();
				DownloadUtil.this.contentLength = localHttpURLConnection
						.getContentLength();
				InputStream localInputStream = localHttpURLConnection
						.getInputStream();
				FileUtil.cancelled = false;
				FileUtil.downloadStream(localInputStream,
						DownloadUtil.this.handler);
				return;
			} catch (Exception e) {
				DownloadUtil.this.handler.sendEmptyMessage(2);
			}
		}
	};

	public DownloadUtil(ProgressInterface paramProgressInterface,
			String paramString) {
		this.progressInterface = paramProgressInterface;
		this.url = paramString;
	}

	public void start() {
		// The handler must exist before the download thread can post to it
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message paramAnonymousMessage) {
				super.handleMessage(paramAnonymousMessage);
				switch (paramAnonymousMessage.what) {
				case 0:
					int i = ((Integer) paramAnonymousMessage.obj).intValue();
					// While no step has fired yet, every progress message repeats onProgress(1).
					if (DownloadUtil.this.progressStep == 1)
					{
						DownloadUtil.this.progressInterface.onProgress(1);
					}
					
					// Step k fires once the total reaches contentLength/99*k. For 9900 bytes that
					// is 100 per step: 100 bytes reports 1 and 200 reports 2. Only one step
					// advances per message, and a length of -1 makes every threshold 0.
					if (i >= DownloadUtil.this.contentLength / 99
							* DownloadUtil.this.progressStep) {
						if (DownloadUtil.this.progressInterface != null) {
							DownloadUtil.this.progressInterface
									.onProgress(DownloadUtil.this.progressStep);
						}
						DownloadUtil.this.progressStep = (1 + DownloadUtil.this.progressStep);
					}
					break;
				case 1:
					DownloadUtil.this.progressStep = 1;
					if (DownloadUtil.this.progressInterface != null) {
						DownloadUtil.this.progressInterface.onProgress(100);
						DownloadUtil.this.progressInterface.onFinished();
					}
					break;
				case 2:
					if (DownloadUtil.this.progressInterface != null) {
						DownloadUtil.this.progressStep = 1;
						DownloadUtil.this.progressInterface.onFailed();
					}
					break;
				default:
					break;
				}
			}
		};
		this.downloadThread = new Thread(this.downloadRunnable);
		this.downloadThread.start();
	}
}
