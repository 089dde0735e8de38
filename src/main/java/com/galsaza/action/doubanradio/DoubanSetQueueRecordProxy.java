/*
 * Declares only the listener for set-queue-record outcomes.
 */
package com.galsaza.action.doubanradio;

public class DoubanSetQueueRecordProxy {

	public interface IDoubanSetQueueRecordListener
	{
		void onSuccess();
		void onError(Throwable exp);
	}
	
	
}
