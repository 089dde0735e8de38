// Stands in for the UPnP library's (vendor cling) action callback for commands whose answer carries no values.
package org.teleal.cling.controlpoint;

import org.teleal.cling.model.action.ActionInvocation;

public abstract class ActionCallbackNotResponse extends ActionCallback {

	protected ActionCallbackNotResponse(ActionInvocation invocation) {
		super(invocation);
	}
}
