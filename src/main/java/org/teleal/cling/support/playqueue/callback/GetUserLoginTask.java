/*
 * Abstract callback for the UserLogin action that fills AccountSource, UserName, PassWord, Code
 * and Proxy from the arguments and defines no result handlers of its own.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class GetUserLoginTask extends ActionCallback {

    public GetUserLoginTask(Service service, String accountSource, String userName, String passWord, String code, String proxy) {
        this(new ActionInvocation(service.getAction("UserLogin")));
        getActionInvocation().setInput("AccountSource", accountSource);
        getActionInvocation().setInput("UserName", userName);
        getActionInvocation().setInput("PassWord", passWord);
        // SavePass is not a parameter; this constructor always sends it as 0.
        getActionInvocation().setInput("SavePass", new UnsignedIntegerFourBytes(0));
        getActionInvocation().setInput("Code", code);
        getActionInvocation().setInput("Proxy", proxy);

    }

    public GetUserLoginTask(ActionInvocation actionInvocation) {
		super(actionInvocation);
	}




}
