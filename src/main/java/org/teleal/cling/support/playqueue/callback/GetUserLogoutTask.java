/*
 * Abstract callback for the UserLogout action that sets the AccountSource input from the caller
 * and defines no result handlers of its own.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class GetUserLogoutTask extends ActionCallback {

    public GetUserLogoutTask(Service service, String accountSource) {
        this(new ActionInvocation(service.getAction("UserLogout")));
        getActionInvocation().setInput("AccountSource", accountSource);
    }

    public GetUserLogoutTask(ActionInvocation actionInvocation) {
		super(actionInvocation);
	}




}
