/*
 * Calls the service's SetSongsRecord action with three string inputs, or wraps a ready invocation;
 * subclasses handle the outcome.
 */
package org.teleal.cling.support.playqueue.callback;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.meta.Service;

public abstract class SetSongsRecord extends ActionCallback
{
  public SetSongsRecord( ActionInvocation paramActionInvocation )
  {
    super( paramActionInvocation );
  }

  public SetSongsRecord( Service paramService, String paramString1, String paramString2, String paramString3 )
  {
    // The strings map in order to QueueName, SongID and Action; the inputs are set after
    // delegation, so getActionInvocation returns the invocation just built.
    this( new ActionInvocation( paramService.getAction( "SetSongsRecord" ) ) );
    getActionInvocation().setInput( "QueueName", paramString1 );
    getActionInvocation().setInput( "SongID", paramString2 );
    getActionInvocation().setInput( "Action", paramString3 );
  }
}
