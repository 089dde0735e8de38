/*
 * Abstract callback for the service's GetKeyMapping action: the Service constructor looks the
 * action up by name, and subclasses supply the success and failure handling.
 */
package org.teleal.cling.support.playqueue.callback.keymappingqueue;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class GetKeyMapping extends ActionCallback {
	public GetKeyMapping(ActionInvocation invocation) {
		super(invocation);
	}


	public GetKeyMapping(Service service) {
		this(new ActionInvocation(service.getAction("GetKeyMapping")));
	}







}
