package com.galsaza.service.dlna.playqueue;

import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.service.dlna.SampleDlnaQueryListener;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.support.playqueue.callback.GetQueueLoopMode;

/**
 * Loop-mode query callback; only failures and errors reach listener, which must be set before the
 * reply arrives.
 */
final class PlayQueueController$9
  extends GetQueueLoopMode
{
  // listener that receives the loop mode result
  IDlnaQueryListener listener;
  
  @Override
  public void failure(ActionInvocation invocation, UpnpResponse operation, String myMessage)
  {
    // The failure is labelled with the action name so the listener knows its source.
    SampleDlnaQueryListener.notifyFailure("GetQueueLoopMode", operation, myMessage, this.listener);
  }
  
  @Override
  public void success(ActionInvocation invocation)
  {
    SampleDlnaQueryListener.notifyResult(invocation.getOutputMap(), this.listener);
  }
}
