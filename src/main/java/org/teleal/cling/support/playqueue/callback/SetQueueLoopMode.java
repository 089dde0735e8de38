/*
 * Builds an invocation of the service's SetQueueLoopMode action with its LoopMode input set; being
 * abstract, the class is subclassed to handle the outcome.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;

public abstract class SetQueueLoopMode extends ActionCallback
{
  public SetQueueLoopMode( Service paramService, UnsignedIntegerFourBytes paramUnsignedIntegerFourBytes )
  {
    super( new ActionInvocation( paramService.getAction( "SetQueueLoopMode" ) ) );
    getActionInvocation().setInput( "LoopMode", paramUnsignedIntegerFourBytes );
  }

  public SetQueueLoopMode( Service paramService, int paramInt )
  {
    // Wraps the int as an unsigned four-byte value and reuses the main constructor.
    this( paramService, new UnsignedIntegerFourBytes( paramInt ) );
  }
}
