/*
 * Adapts the DLNA provider's registration callback to the Douban listener, reading the action's
 * "Result" output as a string.
 */
package com.galsaza.action.doubanradio;

import com.galsaza.service.DlnaServiceProvider;

import org.teleal.cling.model.action.ActionInvocation;

class DoubanRegisterUserCallback implements DlnaServiceProvider.IUserRegisterListener
{
	/**
	 * Package-visible and unset here. It must be assigned before the callback fires, or both
	 * outcomes are silently dropped.
	 */
	DoubanRegisterProxy.IDoubanUserRegisterListener listener;
	
    @Override
    public void onSuccess(ActionInvocation invocation) {
    	if ( listener != null )
    	{
    		String doubanResult = invocation.getOutput("Result").getValue().toString();
            listener.onRegistered(doubanResult);
    	}
    }


    @Override
    public void onFailure(Throwable error) {
        if ( listener != null )
        {
            listener.onError(new Exception("User Register Failed."));
        }
    }


}
