/*
 * An action callback whose success and failure handlers do nothing; its protected constructor
 * passes null to ActionCallback, so only subclasses or same-package code can create it.
 */
package org.teleal.cling.support.playqueue.callback.mediamanager;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;

public class PauseDownloadTask extends ActionCallback{


	@Override
	public void failure(ActionInvocation invocation, UpnpResponse operation,
			String defaultMsg) {
		
	}

	@Override
	public void success(ActionInvocation invocation) {
		
	}
	protected PauseDownloadTask(){
		super(null);
	}

}
