/*
 * Concrete callback whose protected constructor passes a null invocation to ActionCallback. Its
 * success and failure handlers both do nothing, so it sets no inputs and reads no result.
 */
package org.teleal.cling.support.avtransport.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;

public class GetTransportSettings extends ActionCallback {

	protected GetTransportSettings() {
		super(null);
	}
	
	@Override
	public void failure(ActionInvocation invocation, UpnpResponse response,
			String defaultMsg) {
	}

	@Override
	public void success(ActionInvocation invocation) {
		
	}

}
