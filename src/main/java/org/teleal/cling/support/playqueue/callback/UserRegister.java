/*
 * Abstract callback base whose protected constructor passes a null invocation to ActionCallback
 * instead of building one.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;

public abstract class UserRegister extends ActionCallback
{
	protected UserRegister()
	{
		super((ActionInvocation) null);
	}
}
