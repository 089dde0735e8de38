/*
 * Calls the service's SetQueuePolicy action with a queue name as the QueueName input, or wraps an
 * invocation built elsewhere; subclasses handle the outcome.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class SetQueuePolicy extends ActionCallback
{
  public SetQueuePolicy( ActionInvocation paramActionInvocation )
  {
    super( paramActionInvocation );
  }

  public SetQueuePolicy( Service paramService, String paramString )
  {
    this( new ActionInvocation( paramService.getAction( "SetQueuePolicy" ) ) );
    getActionInvocation().setInput( "QueueName", paramString );
  }
}
