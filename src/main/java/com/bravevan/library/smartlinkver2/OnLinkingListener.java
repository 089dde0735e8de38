package com.bravevan.library.smartlinkver2;

public interface OnLinkingListener {
		public void onStop();
		public void onStart();
		/**
		 * cur and total are in milliseconds of estimated sending time, with total the maximum
		 * duration.
		 */
		public void onProgress(int cur, int total);
		public void onSendFailure(Exception exception);
		/**
		 * call this function when link completed with
		 * @param ip sta ip
		 * @param uuid device uuid
		 */
		public void onLinkCompleted(String ip, String uuid); 
		public void onTimeout();
	}
