/*
 * Abstract callback for the SetSpotifyPreset action; the Service constructor wraps keyIndex as a
 * four-byte unsigned integer for the KeyIndex input, and subclasses handle the reply.
 */
package org.teleal.cling.support.playqueue.callback.keymappingqueue;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class SetSpotifyPreset extends ActionCallback {
	public int keyIndex=0;
	public SetSpotifyPreset(ActionInvocation invocation) {
		super(invocation);
	}

	

	public SetSpotifyPreset(Service service,int keyIndex) {
		this(new ActionInvocation(service.getAction("SetSpotifyPreset")));
		getActionInvocation().setInput("KeyIndex",new UnsignedIntegerFourBytes(keyIndex));
	}




}
