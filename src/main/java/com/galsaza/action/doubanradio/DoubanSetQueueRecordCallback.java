/*
 * Bridges the provider's set-queue-record callback to the Douban listener, passing the original
 * error through unchanged.
 */
package com.galsaza.action.doubanradio;

import com.galsaza.service.DlnaServiceProvider;

import org.teleal.cling.model.action.ActionInvocation;

class DoubanSetQueueRecordCallback implements DlnaServiceProvider.ISetQueueRecordListener
{
	/**
	 * Set by package code before use. When it is null, success and failure are both ignored.
	 */
	DoubanSetQueueRecordProxy.IDoubanSetQueueRecordListener listener;
	
    @Override
    public void onSuccess(ActionInvocation invocation) {
    	if ( listener != null )
    	{
    		listener.onSuccess();
    	}
    }


    @Override
    public void onFailure(Throwable error) {
        if ( listener != null )
        {
            listener.onError(error);
        }
    }


}
