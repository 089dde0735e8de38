/*
 * Abstract callback base; its protected constructor hands ActionCallback a null invocation rather
 * than building one.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;

public abstract class SetQueueRecord extends ActionCallback
{
	protected SetQueueRecord()
	{
		super((ActionInvocation) null);
	}

}
