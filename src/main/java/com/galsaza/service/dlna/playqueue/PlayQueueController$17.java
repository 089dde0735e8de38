package com.galsaza.service.dlna.playqueue;

import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.service.dlna.SampleDlnaQueryListener;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.support.playqueue.callback.GetUserFavoritesTask;

/**
 * Favorites request callback that sends errors and failures to listener, which must be assigned
 * before the action completes.
 */
final class PlayQueueController$17
  extends GetUserFavoritesTask
{
  // listener that receives the favorites result
  IDlnaQueryListener listener;
  
  @Override
  public void success(ActionInvocation invocation)
  {
    // The base handler is not called here, unlike the download task callback.
    SampleDlnaQueryListener.notifyResult(invocation.getOutputMap(), this.listener);
  }
  
  @Override
  public void failure(ActionInvocation invocation, UpnpResponse operation, String myMessage)
  {
    SampleDlnaQueryListener.notifyFailure("getUserFavorites", operation, myMessage, this.listener);
  }
}
