/*
 * Abstract callback for the GetUserInfo action that sets the AccountSource input from the caller
 * and defines no result handlers of its own.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class GetUserInfoTask extends ActionCallback {

    public GetUserInfoTask(Service service, String accountSource) {
        this(new ActionInvocation(service.getAction("GetUserInfo")));
        getActionInvocation().setInput("AccountSource", accountSource);

    }

    public GetUserInfoTask(ActionInvocation actionInvocation) {
		super(actionInvocation);
	}




}
