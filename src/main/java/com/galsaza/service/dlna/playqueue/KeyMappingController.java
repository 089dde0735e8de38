/*
 * Sends key-mapping actions to a device's play-queue service: reading the current mapping, writing
 * a new one, and assigning a Spotify preset to a key index. Each static method first looks up the
 * service through DlnaServiceProvider.ServiceScanner. It then wraps the matching action in an
 * anonymous subclass, whose success forwards the invocation's output map to the inherited
 * notifyResult and whose failure forwards a label to notifyFailure, and passes that subclass to
 * executeAction. A missing service, or an exception thrown while building or starting the action,
 * is sent to notifyError instead.
 */
package com.galsaza.service.dlna.playqueue;

import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.service.dlna.SampleDlnaQueryListener;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.GetKeyMapping;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.SetKeyMapping;
import org.teleal.cling.support.playqueue.callback.keymappingqueue.SetSpotifyPreset;

public class KeyMappingController extends SampleDlnaQueryListener {
    
    public static void getKeyMapping(Device device, final IDlnaQueryListener listener) {
        try {
            // A device without the play-queue service gives null here; the method then reports an
            // error to the listener and returns without building or running any action.
            Service service = DlnaServiceProvider.ServiceScanner.getPlayQueueService(device);
            if (service == null) {
                notifyError(new Exception("GetKeyMapping Error"), listener);
                return;
            }
            GetKeyMapping getKeyMapping = new GetKeyMapping(service) {
                @Override
                public void success(ActionInvocation invocation) {
                    // The whole output map is passed on unparsed, so the listener has to pick out
                    // the output arguments it needs by name.
                    notifyResult(invocation.getOutputMap(), listener);
                }

                @Override
                public void failure(ActionInvocation invocation,
                        UpnpResponse operation, String myMessage) {
                	// The label names the action in the failure report, so one listener shared by
                	// several calls can tell which request failed.
                	notifyFailure("GetKeyMapping", operation, myMessage, listener);
                }

            };
            executeAction(getKeyMapping);
        }catch (Exception e) {
            notifyError(e, listener);
        }
    }
    
    /**
     * The mapping string goes to SetKeyMapping exactly as given; this method does not check its
     * format.
     */
    public static void setKeyMapping(String KeyMapping, Device device, final IDlnaQueryListener listener) {
        try {
            Service service = DlnaServiceProvider.ServiceScanner.getPlayQueueService(device);
            if (service == null) {
                notifyError(new Exception("SetKeyMapping Error"), listener);
                return;
            }
            SetKeyMapping setKeyMapping = new SetKeyMapping(service, KeyMapping) {
                @Override
                public void success(ActionInvocation invocation) {
                    notifyResult(invocation.getOutputMap(), listener);
                }

                @Override
                public void failure(ActionInvocation invocation,
                        UpnpResponse operation, String myMessage) {
                	notifyFailure("SetKeyMapping", operation, myMessage, listener);
                }

            };
            executeAction(setKeyMapping);
        }catch (Exception e) {
            notifyError(e, listener);
        }
    }
    
    /**
     * keyIndex is forwarded to SetSpotifyPreset unchanged, with no range check in this class.
     */
    public static void setSpotifyPreset(Device device, int keyIndex, final IDlnaQueryListener listener) {
        try {
            Service service = DlnaServiceProvider.ServiceScanner.getPlayQueueService(device);
            if (service == null) {
                notifyError(new Exception("SetSpotifyPreset Error"), listener);
                return;
            }
            SetSpotifyPreset spotifyPreset = new SetSpotifyPreset(service, keyIndex) {
                @Override
                public void success(ActionInvocation invocation) {
                    notifyResult(invocation.getOutputMap(), listener);
                }

                @Override
                public void failure(ActionInvocation invocation,
                        UpnpResponse operation, String myMessage) {
                	notifyFailure("SetSpotifyPreset Error", operation, myMessage, listener);
                }

            };
            executeAction(spotifyPreset);
        }catch (Exception e) {
            // Exceptions from the service lookup, the action constructor or executeAction are
            // caught here and reported to the listener rather than thrown to the caller.
            notifyError(e, listener);
        }
    }

}
