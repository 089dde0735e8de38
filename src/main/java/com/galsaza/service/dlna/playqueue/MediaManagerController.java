/*
 * Declares a CreateDownloadTask callback that runs the base class handling first and then forwards
 * the outcome to a listener held in a field, which has to be assigned before the action completes.
 */
package com.galsaza.service.dlna.playqueue;

import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.service.dlna.SampleDlnaQueryListener;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.support.playqueue.callback.mediamanager.CreateDownloadTask;

/**
 * Holds no methods of its own; its action callback is nested in it.
 */
public class MediaManagerController extends SampleDlnaQueryListener {

  static final class CreateDownloadTaskCallback
    extends CreateDownloadTask
  {
    // listener that receives the download task result
    IDlnaQueryListener listener;
  
    @Override
    public void failure(ActionInvocation invocation, UpnpResponse operation, String myMessage)
    {
      // The base failure handler runs before the listener is told, so whatever CreateDownloadTask
      // does on failure has already happened when notifyFailure is called.
      super.failure(invocation, operation, myMessage);
      SampleDlnaQueryListener.notifyFailure("CreateDownloadTask", operation, myMessage, this.listener);
    }
  
    @Override
    public void success(ActionInvocation invocation)
    {
      // Same order on success: base handling first, then the raw output map goes to the listener.
      super.success(invocation);
      SampleDlnaQueryListener.notifyResult(invocation.getOutputMap(), this.listener);
    }
  }
}
