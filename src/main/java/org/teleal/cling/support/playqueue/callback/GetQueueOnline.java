/*
 * Abstract placeholder callback whose constructor passes a null invocation to ActionCallback.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;

public abstract class GetQueueOnline extends ActionCallback {

	protected GetQueueOnline() {
		super(null);
	}



}
