/*
 * Sends AVTransport actions (playback control, seeking and state queries) to a UPnP device and
 * reports each outcome to an IDlnaQueryListener. Every public method takes the same path: look up
 * the device's AVTransport service, report an error straight away if the lookup returns null, and
 * otherwise wrap the matching library callback in an anonymous subclass and submit it to the
 * shared control point. When the action completes, failure becomes an IllegalStateException
 * through notifyFailure, and success passes the invocation's output map to notifyResult.
 * Exceptions raised while looking up or submitting are caught and sent to notifyError instead of
 * reaching the caller.
 */
package com.galsaza.service.dlna.avtransport;

import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.service.dlna.SampleDlnaQueryListener;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.support.avtransport.callback.GetInfoEx;
import org.teleal.cling.support.avtransport.callback.GetMediaInfo;
import org.teleal.cling.support.avtransport.callback.GetPositionInfo;
import org.teleal.cling.support.avtransport.callback.GetTransportInfo;
import org.teleal.cling.support.avtransport.callback.Next;
import org.teleal.cling.support.avtransport.callback.Pause;
import org.teleal.cling.support.avtransport.callback.Play;
import org.teleal.cling.support.avtransport.callback.Previous;
import org.teleal.cling.support.avtransport.callback.Seek;
import org.teleal.cling.support.avtransport.callback.SeekBackward;
import org.teleal.cling.support.avtransport.callback.SeekForward;
import org.teleal.cling.support.avtransport.callback.Stop;
import org.teleal.cling.support.model.MediaInfo;
import org.teleal.cling.support.model.PositionInfo;
import org.teleal.cling.support.model.TransportInfo;

/**
 * Inherits the static notify and execute helpers so they can be called unqualified. It has no
 * fields, so calls for different devices share no state here.
 */
public class AVTransportController extends SampleDlnaQueryListener {

	/**
	 * Sends SeekBackward to the device. A null listener is allowed: every notify helper checks for
	 * it, and outcomes are then dropped.
	 */
	public static void seekBackward(
				Device device, 
				final IDlnaQueryListener listener){
		try {
		    // A null service ends the call with an error, and no action is sent to the device.
		    Service service = DlnaServiceProvider.ServiceScanner.getAVTransportService(device);
		    
		    if(service == null) {
		        // This error reaches the listener before the method returns, whereas failure and
		        // success below run later, when the control point completes the action.
		        notifyError(new Exception("BackForward Error"), listener);
		    } else {
				executeAction(new SeekBackward(service) {
					
					@Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
						notifyFailure("Next", operation, defaultMsg, listener);
					}
					
					@Override
                    public void success(ActionInvocation invocation) {
                	    // super.success runs the library's own success handling first. The
                	    // listener then receives the invocation's output argument values as a map
                	    // keyed by argument name.
                	    super.success(invocation);
                	    
                	    notifyResult(invocation.getOutputMap(), listener);
                	}
				});
		    }
		} catch (Exception e) {
			// Catches anything thrown by the lookup or by submitting the callback and hands it to
			// the listener. One example is a NullPointerException when the application's UPnP
			// service has not been set yet.
			notifyError(e, listener);
		}
	}
	
	/**
	 * Same lookup, submit and report flow as seekBackward, sending SeekForward instead.
	 */
	public static void seekForward(Device device, final IDlnaQueryListener listener){
	     try {
	            Service service = DlnaServiceProvider.ServiceScanner.getAVTransportService(device);
	            
	            if(service == null) {
	                notifyError(new Exception("SeekForward Error"), listener);
	            } else {
	                executeAction(new SeekForward(service) {
	                    
	                    @Override
	                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
	                        notifyFailure("Next", operation, defaultMsg, listener);
	                    }
	                    
	                    @Override
	                    public void success(ActionInvocation invocation) {
	                        super.success(invocation);
	                        
	                        notifyResult(invocation.getOutputMap(), listener);
	                    }
	                });
	            }
	        } catch (Exception e) {
	            notifyError(e, listener);
	        }
	}
	
	/**
	 * Pauses playback. Pause defines no output arguments in the AVTransport standard, so on
	 * success the listener receives an empty map and should treat the onResult call itself as the
	 * confirmation. The same holds for play, stop, previous, next and seek.
	 */
	public static void pause(Device device, final IDlnaQueryListener listener){
	     try {
	            Service service = DlnaServiceProvider.ServiceScanner.getAVTransportService(device);
	            
	            if(service == null) {
	                notifyError(new Exception("Pause Error"), listener);
	            } else {
	                executeAction(new Pause(service) {
	                    
	                    @Override
	                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
	                        // The label starts the exception message, so a rejected pause reads
	                        // "Pause failure ---->" followed by the response text, a comma and the
	                        // library's message.
	                        notifyFailure("Pause", operation, defaultMsg, listener);
	                    }
	                    
	                    @Override
	                    public void success(ActionInvocation invocation) {
	                        super.success(invocation);
	                        
	                        notifyResult(invocation.getOutputMap(), listener);
	                    }
	                });
	            }
	        } catch (Exception e) {
	            notifyError(e, listener);
	        }
	}
	
	/**
	 * Starts or resumes playback. The one-argument Play constructor leaves instance and speed to
	 * the library's defaults, so no playback speed can be chosen through this method.
	 */
	public static void play(Device device, final IDlnaQueryListener listener){
	     try {
	            Service service = DlnaServiceProvider.ServiceScanner.getAVTransportService(device);
	            
	            if(service == null) {
	                notifyError(new Exception("Play Error"), listener);
	            } else {
	                executeAction(new Play(service) {
	                    
	                    @Override
	                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
	                        notifyFailure("Play", operation, defaultMsg, listener);
	                    }
	                    
	                    @Override
	                    public void success(ActionInvocation invocation) {
	                        super.success(invocation);
	                        
	                        notifyResult(invocation.getOutputMap(), listener);
	                    }
	                });
	            }
	        } catch (Exception e) {
	            notifyError(e, listener);
	        }
	}
	
	/**
	 * Moves to the previous track. failure may be called with a null response; notifyFailure turns
	 * that into an empty description rather than a NullPointerException.
	 */
	public static void previous(Device device, final IDlnaQueryListener listener){
	     try {
	            Service service = DlnaServiceProvider.ServiceScanner.getAVTransportService(device);
	            
	            if(service == null) {
	                notifyError(new Exception("Previous Error"), listener);
	            } else {
	                executeAction(new Previous(service) {
	                    
	                    @Override
	                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
	                        notifyFailure("Previous", operation, defaultMsg, listener);
	                    }
	                    
	                    @Override
	                    public void success(ActionInvocation invocation) {
	                        super.success(invocation);
	                        
	                        notifyResult(invocation.getOutputMap(), listener);
	                    }
	                });
	            }
	        } catch (Exception e) {
	            notifyError(e, listener);
	        }
	}
	
	/**
	 * Seeks to pos. The two-argument Seek constructor seeks by relative time, so pos is expected
	 * as a time string such as "0:01:30" for ninety seconds into the track. pos is not checked
	 * here, and a value the device refuses comes back through failure.
	 */
	public static void seek(String pos, Device device, final IDlnaQueryListener listener){
	     try {
	            Service service = DlnaServiceProvider.ServiceScanner.getAVTransportService(device);
	            
	            if(service == null) {
	                notifyError(new Exception("Seek Error"), listener);
	            } else {
	                executeAction(new Seek(service, pos) {
	                    
	                    @Override
	                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
	                        notifyFailure("Seek", operation, defaultMsg, listener);
	                    }
	                    
	                    @Override
	                    public void success(ActionInvocation invocation) {
	                        super.success(invocation);
	                        
	                        notifyResult(invocation.getOutputMap(), listener);
	                    }
	                });
	            }
	        } catch (Exception e) {
	            notifyError(e, listener);
	        }
	}
	
	/**
	 * Stops playback. Each method's lookup error carries its own text, here "Stop Error", which is
	 * the only way a listener can tell which call failed at that stage.
	 */
	public static void stop(Device device, final IDlnaQueryListener listener){
        try {
            Service service = DlnaServiceProvider.ServiceScanner.getAVTransportService(device);
            
            if(service == null) {
                notifyError(new Exception("Stop Error"), listener);
            } else {
                executeAction(new Stop(service) {
                    
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        notifyFailure("Stop", operation, defaultMsg, listener);
                    }
                    
                    @Override
                    public void success(ActionInvocation invocation) {
                        super.success(invocation);
                        
                        notifyResult(invocation.getOutputMap(), listener);
                    }
                });
            }
        } catch (Exception e) {
            notifyError(e, listener);
        }
    }
	
	/**
	 * Runs GetInfoEx and passes its raw output map to the listener. No typed result is built here,
	 * so callers read values from that map by output argument name.
	 */
	@SuppressWarnings("unchecked")
    public static void getInfoEx(Device device, final IDlnaQueryListener listener){
		try {
		    Service service = DlnaServiceProvider.ServiceScanner.getAVTransportService(device);
	         
	         if(service == null) {
	             notifyError(new Exception("getInfoEx Error"), listener);
	         } else {
                executeAction(new GetInfoEx(service) {
                    
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        notifyFailure("GetInfoEx", operation, defaultMsg, listener);
                    }
                
                    @Override
                    public void success(ActionInvocation invocation) {
                        super.success(invocation);
                        
                        notifyResult(invocation.getOutputMap(), listener);
                    }
                });
             }
         } catch (Exception e) {
             notifyError(e, listener);
         }
    }

	@SuppressWarnings("unchecked")
    public static void getMediaInfo(Device dlnaDevice, final IDlnaQueryListener listener){
		try {
		    Service avtService = DlnaServiceProvider.ServiceScanner.getAVTransportService(dlnaDevice);
            
            if(avtService == null) {
                notifyError(new Exception("GetMediaInfo Error"), listener);
            } else {
                executeAction(new GetMediaInfo(avtService){
                    
                    // Left empty: the library's success builds the MediaInfo and passes it here,
                    // so the typed value is discarded and the listener relies on the map sent from
                    // success below.
                    @Override
                    public void received(ActionInvocation invocation, MediaInfo mediaInfo) {
                        // Do Nothing
                    }
                    
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        notifyFailure("GetMediaInfo", operation, defaultMsg, listener);
                    }
                    
                    @Override
                    public void success(ActionInvocation invocation) {
                        // Anything thrown by super.success, such as a failure to build the typed
                        // value, propagates to the library and skips notifyResult. The outer catch
                        // cannot see it because this callback runs outside that try block.
                        super.success(invocation);
                        
                        notifyResult(invocation.getOutputMap(), listener);
                    }
                });
            }
        } catch (Exception e) {
            notifyError(e, listener);
        }
	}
	
	@SuppressWarnings("unchecked")
    public static void getPositionInfo(Device dlnaDevice, 
			final IDlnaQueryListener listener){
		try {
		    Service avtService = DlnaServiceProvider.ServiceScanner.getAVTransportService(dlnaDevice);
            
            if(avtService == null) {
                notifyError(new Exception("GetPositionInfo Error"), listener);
            } else {
                executeAction(new GetPositionInfo(avtService){
                    
                    // The typed PositionInfo is dropped; the listener reads position values from
                    // the output map instead.
                    @Override
                    public void received(ActionInvocation invocation, PositionInfo positionInfo) {
                        // Do Nothing
                    }
                    
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        notifyFailure("GetPositionInfo", operation, defaultMsg, listener);
                    }
                    
                    @Override
                    public void success(ActionInvocation invocation) {
                        super.success(invocation);
                        
                        notifyResult(invocation.getOutputMap(), listener);
                    }
                });
            }
        } catch (Exception e) {
            notifyError(e, listener);
        }
	}
	
	@SuppressWarnings("unchecked")
    public static void getTransportInfo(Device device, 
			final IDlnaQueryListener listener){
		try {
		    Service service = DlnaServiceProvider.ServiceScanner.getAVTransportService(device);
            
            if(service == null) {
                notifyError(new Exception("GetTransportInfo Error"), listener);
            } else {
                executeAction(new GetTransportInfo(service){
                    
                    @Override
                    public void received(ActionInvocation invocation, TransportInfo transportInfo) {
                        // Do Nothing
                    }
                    
                    @Override
                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
                        notifyFailure("GetTransportInfo", operation, defaultMsg, listener);
                    }
                    
                    @Override
                    public void success(ActionInvocation invocation) {
                        super.success(invocation);
                        
                        notifyResult(invocation.getOutputMap(), listener);
                    }
                });
            }
        } catch (Exception e) {
            notifyError(e, listener);
        }
	}
	
    /**
     * Advances to the next track. "Next" becomes the prefix of the failure message.
     */
    public static void next(Device dlnaDevice, 
                             final IDlnaQueryListener listener){
	     try {
	            Service avtService = DlnaServiceProvider.ServiceScanner.getAVTransportService(dlnaDevice);
	     
	            if(avtService == null) {
	                notifyError(new Exception("Next Error"), listener);
	            } else {
	                executeAction(new Next(avtService) {
	                    
	                    @Override
	                    public void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg) {
	                        notifyFailure("Next", operation, defaultMsg, listener);
	                    }
	                    
	                    @Override
	                    public void success(ActionInvocation invocation) {
	                        super.success(invocation);
	                        
	                        notifyResult(invocation.getOutputMap(), listener);
	                    }
	                });
	            }
	         } catch (Exception e) {
	             notifyError(e, listener);
	         }
	 }

}
