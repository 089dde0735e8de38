/*
 * Exposes the play-queue actions of a renderer as static methods that answer through an
 * IDlnaQueryListener. They cover appending, removing and replacing tracks; creating, deleting,
 * backing up and browsing queues; loop mode and queue policy; and account login, logout and info.
 * Each method finds the play-queue service with DlnaServiceProvider.ServiceScanner and builds the
 * action as an anonymous subclass, whose success passes the invocation's output map to
 * notifyResult and whose failure passes an action label to notifyFailure. It then runs the action
 * with executeAction. A null service, or an exception during setup, goes to notifyError. Two
 * nested callbacks hold their listener in a field instead of capturing it.
 */
package com.galsaza.service.dlna.playqueue;

import com.galsaza.service.DlnaServiceProvider;
import com.galsaza.service.dlna.IDlnaQueryListener;
import com.galsaza.service.dlna.SampleDlnaQueryListener;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.UnsignedIntegerFourBytes;
import org.teleal.cling.support.playqueue.callback.AppendTracksInQueue;
import org.teleal.cling.support.playqueue.callback.AppendTracksInQueueEx;
import org.teleal.cling.support.playqueue.callback.BackUpQueue;
import org.teleal.cling.support.playqueue.callback.BrowseQueueUSBDisk;
import org.teleal.cling.support.playqueue.callback.BrowseSpotifyList;
import org.teleal.cling.support.playqueue.callback.CreateQueue;
import org.teleal.cling.support.playqueue.callback.DeleteQueue;
import org.teleal.cling.support.playqueue.callback.GetQueueIndex;
import org.teleal.cling.support.playqueue.callback.GetQueueLoopMode;
import org.teleal.cling.support.playqueue.callback.GetUserFavoritesTask;
import org.teleal.cling.support.playqueue.callback.GetUserInfoTask;
import org.teleal.cling.support.playqueue.callback.GetUserLoginTask;
import org.teleal.cling.support.playqueue.callback.GetUserLogoutTask;
import org.teleal.cling.support.playqueue.callback.PlayQueueWithIndex;
import org.teleal.cling.support.playqueue.callback.RemoveTracksInQueue;
import org.teleal.cling.support.playqueue.callback.ReplaceQueue;
import org.teleal.cling.support.playqueue.callback.SetQueueLoopMode;
import org.teleal.cling.support.playqueue.callback.SetQueuePolicy;
import org.teleal.cling.support.playqueue.callback.browsequeue.BrowseQueue;

public class PlayQueueController extends SampleDlnaQueryListener {
	/**
	 * Appends the tracks described by the DIDL string to the device queue; the string is passed
	 * through without being parsed or checked here.
	 */
	public static void appendTracksInQueue(String tracksDIDL, Device device,
			final IDlnaQueryListener listener) {
		try {
			// The service is looked up on every call, and a device lacking it is reported before
			// any action object is built.
			Service service = DlnaServiceProvider.ServiceScanner.getPlayQueueService(device);
			if (service == null) {
				notifyError(new Exception("AppendTracksInQueue Error"),
						listener);
				return;
			}
			AppendTracksInQueue appendTracksInQueue = new AppendTracksInQueue(
					service, tracksDIDL) {
				@Override
				public void success(ActionInvocation invocation) {
					// Unlike most methods in this class, the base success handler runs before the
					// listener is notified, so its handling of the invocation happens first.
					super.success(invocation);
					notifyResult(invocation.getOutputMap(), listener);
				}

				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String myMessage) {
					// The base failure handler also runs before notifyFailure, keeping the same
					// order as success.
					super.failure(invocation, operation, myMessage);
					notifyFailure("AppendTracksInQueue", operation, myMessage,
							listener);
				}

			};
			executeAction(appendTracksInQueue);
		} catch (Exception e) {
			notifyError(e, listener);
		}
	}

	/**
	 * Works like appendTracksInQueue but also hands begin and num to AppendTracksInQueueEx;
	 * neither value is checked or adjusted here.
	 */
	public static void appendTracksInQueueEx(String tracksDIDL, int begin,
			int num, Device device, final IDlnaQueryListener listener) {
		try {
			Service service = DlnaServiceProvider.ServiceScanner.getPlayQueueService(device);
			if (service == null) {
				notifyError(new Exception("AppendTracksInQueueEx Error"),
						listener);
				return;
			}
			AppendTracksInQueueEx appendTracksInQueueEx = new AppendTracksInQueueEx(
					service, tracksDIDL, begin, num) {
				@Override
				public void success(ActionInvocation invocation) {
					// As in appendTracksInQueue, base handling runs before the listener sees the
					// output map.
					super.success(invocation);
					notifyResult(invocation.getOutputMap(), listener);
				}

				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String myMessage) {
					super.failure(invocation, operation, myMessage);
					notifyFailure("AppendTracksInQueueEx", operation,
							myMessage, listener);
				}

			};
			executeAction(appendTracksInQueueEx);
		} catch (Exception e) {
			notifyError(e, listener);
		}
	}

	/**
	 * backupName is forwarded unchanged; here, unlike the two append methods, only the listener is
	 * called on success or failure, not the base handlers.
	 */
	public static void backUpQueue(String backupName, Device device,
			final IDlnaQueryListener listener) {
		try {
			Service service = DlnaServiceProvider.ServiceScanner.getPlayQueueService(device);
			if (service == null) {
				notifyError(new Exception("BackUpQueue Error"), listener);
				return;
			}
			BackUpQueue backUpQueue = new BackUpQueue(service, backupName) {
				@Override
				public void success(ActionInvocation invocation) {
					notifyResult(invocation.getOutputMap(), listener);
				}

				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String myMessage) {
					notifyFailure("BackUpQueue", operation, myMessage, listener);
				}

			};
			executeAction(backUpQueue);
		} catch (Exception e) {
			notifyError(e, listener);
		}
	}

	/**
	 * Browses the USB-disk queue. No queue name is passed, so the device alone decides which
	 * entries come back.
	 */
	public static void browseQueueUSBDisk(Device device,
			final IDlnaQueryListener listener) {
		try {
			Service service = DlnaServiceProvider.ServiceScanner.getPlayQueueService(device);
			if (service == null) {
				notifyError(new Exception("BrowseQueueUSBDisk Error"), listener);
				return;
			}
			BrowseQueueUSBDisk browseQueueUSBDisk = new BrowseQueueUSBDisk(
					service) {

				@Override
				public void success(ActionInvocation invocation) {
					// The listener gets the raw output map and has to read the queue from it.
					notifyResult(invocation.getOutputMap(), listener);
				}

				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String myMessage) {
					notifyFailure("BrowseQueueUSBDisk", operation, myMessage,
							listener);

				}

				// the parsed queue is not used here
				@Override
				public void onQueueResult(String usbQueue, Object extraInfo) {
				}

			};
			executeAction(browseQueueUSBDisk);
		} catch (Exception e) {
			notifyError(e, listener);
		}
	}

	/**
	 * name is sent as the new queue's name; no check for empty or already existing names happens
	 * before the request.
	 */
	public static void createQueue(String name, Device device,
			final IDlnaQueryListener listener) {
		try {
			Service service = DlnaServiceProvider.ServiceScanner.getPlayQueueService(device);
			if (service == null) {
				notifyError(new Exception("CreateQueue Error"), listener);
				return;
			}
			CreateQueue createQueue = new CreateQueue(service, name) {
				@Override
				public void success(ActionInvocation invocation) {
					notifyResult(invocation.getOutputMap(), listener);
				}

				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String myMessage) {
					notifyFailure("CreateQueue", operation, myMessage, listener);
				}

			};
			executeAction(createQueue);
		} catch (Exception e) {
			notifyError(e, listener);
		}
	}

	/**
	 * The argument order differs from createQueue and deleteQueue: the device comes first and
	 * queueName second, so callers must not swap the two strings.
	 */
	public static void browseQueue(Device device, String queueName,
			final IDlnaQueryListener listener) {
		try {
			Service service = DlnaServiceProvider.ServiceScanner.getPlayQueueService(device);
			if (service == null) {
				notifyError(new Exception("BrowseQueue Error"), listener);
				return;
			}
			BrowseQueue queue = new BrowseQueue(service, queueName) {
				@Override
				public void success(ActionInvocation invocation) {
					notifyResult(invocation.getOutputMap(), listener);
				}

				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String myMessage) {
					// Failures are labeled with the action name, so a listener shared across
					// browse and edit calls can tell them apart.
					notifyFailure("BrowseQueue", operation, myMessage, listener);
				}

				// the parsed queue is not used here
				@Override
				public void onQueueResult(String queueName, Object newQueueName) {
				}

			};
			executeAction(queue);
		} catch (Exception e) {
			notifyError(e, listener);
		}
	}

	/**
	 * Deletes the named queue on the device; the name is not checked locally, so an unknown name
	 * shows up only as the device's failure response or its result.
	 */
	public static void deleteQueue(String name, Device device,
			final IDlnaQueryListener listener) {
		try {
			Service service = DlnaServiceProvider.ServiceScanner.getPlayQueueService(device);
			if (service == null) {
				notifyError(new Exception("DeleteQueue Error"), listener);
				return;
			}
			DeleteQueue deleteQueue = new DeleteQueue(service, name) {
				@Override
				public void success(ActionInvocation invocation) {
					notifyResult(invocation.getOutputMap(), listener);
				}

				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String myMessage) {
					notifyFailure("DeleteQueue", operation, myMessage, listener);
				}

			};
			executeAction(deleteQueue);
		} catch (Exception e) {
			notifyError(e, listener);
		}
	}

	/**
	 * Asks for the current index within queueName; the value arrives as an entry of the output
	 * map, not as a parsed number.
	 */
	public static void getQueueIndex(String queueName, Device device,
			final IDlnaQueryListener listener) {
		try {
			Service service = DlnaServiceProvider.ServiceScanner.getPlayQueueService(device);
			if (service == null) {
				notifyError(new Exception("GetQueueIndex Error"), listener);
				return;
			}
			GetQueueIndex queueIndex = new GetQueueIndex(service, queueName) {
				@Override
				public void success(ActionInvocation invocation) {
					notifyResult(invocation.getOutputMap(), listener);
				}

				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String myMessage) {
					notifyFailure("GetQueueIndex", operation, myMessage,
							listener);
				}
			};
			executeAction(queueIndex);
		} catch (Exception e) {
			notifyError(e, listener);
		}
	}

	/**
	 * Starts playback of queueName at the given index.
	 */
	public static void playQueueWithIndex(String queueName, int index,
			Device device, final IDlnaQueryListener listener) {
		try {
			Service service = DlnaServiceProvider.ServiceScanner.getPlayQueueService(device);
			if (service == null) {
				notifyError(new Exception("PlayQueueWithIndex Error"), listener);
				return;
			}
			// The int is wrapped in Cling's unsigned four-byte type. If its constructor rejects
			// the value, for example a negative index, that exception is caught below and goes to
			// notifyError, so no action is sent.
			PlayQueueWithIndex queueWithIndex = new PlayQueueWithIndex(service,
					queueName, new UnsignedIntegerFourBytes(index)) {
				@Override
				public void success(ActionInvocation invocation) {
					notifyResult(invocation.getOutputMap(), listener);
				}

				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String myMessage) {
					notifyFailure("PlayQueueWithIndex", operation, myMessage,
							listener);
				}
			};
			executeAction(queueWithIndex);
		} catch (Exception e) {
			notifyError(e, listener);
		}
	}

	/**
	 * Removes the tracks begin..num (both included, 1-based) from queueName; no bounds are checked locally.
	 */
	public static void removeTracksInQueue(String queueName, int begin,
			int num, Device device, final IDlnaQueryListener listener) {
		try {
			// The same lookup-then-report pattern as above: a null service ends the call before
			// RemoveTracksInQueue is created.
			Service service = DlnaServiceProvider.ServiceScanner.getPlayQueueService(device);
			if (service == null) {
				notifyError(new Exception("RemoveTracksInQueue Error"),
						listener);
				return;
			}
			RemoveTracksInQueue tracksInQueue = new RemoveTracksInQueue(
					service, queueName, begin, num) {
				@Override
				public void success(ActionInvocation invocation) {
					notifyResult(invocation.getOutputMap(), listener);
				}

				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String myMessage) {
					notifyFailure("RemoveTracksInQueue", operation, myMessage,
							listener);
				}
			};
			executeAction(tracksInQueue);
		} catch (Exception e) {
			notifyError(e, listener);
		}
	}

	/**
	 * Sends only the queue name; the new content is not passed in by this method.
	 */
	public static void replaceQueue(String queueName, Device device,
			final IDlnaQueryListener listener) {
		try {
			Service service = DlnaServiceProvider.ServiceScanner.getPlayQueueService(device);
			if (service == null) {
				notifyError(new Exception("ReplaceQueue Error"), listener);
				return;
			}
			ReplaceQueue replaceQueue = new ReplaceQueue(service, queueName) {
				@Override
				public void success(ActionInvocation invocation) {
					notifyResult(invocation.getOutputMap(), listener);
				}

				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String myMessage) {
					notifyFailure("ReplaceQueue", operation, myMessage,
							listener);
				}

			};
			executeAction(replaceQueue);
		} catch (Exception e) {
			notifyError(e, listener);
		}
	}

	/**
	 * loopMode goes to SetQueueLoopMode as a plain int, with no check against any set of allowed
	 * values here.
	 */
	public static void setQueueLoopMode(int loopMode, Device device,
			final IDlnaQueryListener listener) {
		try {
			Service service = DlnaServiceProvider.ServiceScanner.getPlayQueueService(device);
			if (service == null) {
				notifyError(new Exception("SetQueueLoopMode Error"), listener);
				return;
			}
			SetQueueLoopMode queueLoopMode = new SetQueueLoopMode(service,
					loopMode) {
				@Override
				public void success(ActionInvocation invocation) {
					notifyResult(invocation.getOutputMap(), listener);
				}

				@Override
				public void failure(ActionInvocation invocation,
						UpnpResponse operation, String myMessage) {
					notifyFailure("SetQueueLoopMode", operation, myMessage,
							listener);
				}

			};
			executeAction(queueLoopMode);
		} catch (Exception e) {
			notifyError(e, listener);
		}
	}
	
	/**
	 * Logs into an account on the device for queueName. The service id, account id and password
	 * are handed to GetUserLoginTask and not kept by this method.
	 */
	public static void userLogin(Device device, String serviceId, String accountId, String servicePassword, 
	        String queueName, final IDlnaQueryListener listener){
	    try {
            Service service = DlnaServiceProvider.ServiceScanner.getPlayQueueService(device);
            if(service == null){
                notifyError(new Exception("UserLoginTask Error"), listener);
                return;
            }
            // The fourth constructor argument is fixed by this method rather than taken from the
            // caller.
            GetUserLoginTask loginTask = new GetUserLoginTask(service, serviceId, accountId, servicePassword, "", queueName) {
                
                @Override
                public void success(ActionInvocation invocation) {
                    notifyResult(invocation.getOutputMap(), listener);
                }
                
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation,
                        String myMessage) {
                    notifyFailure("UserLoginTask", operation, myMessage, listener);
                }
            };
            executeAction(loginTask);
        } catch (Exception e) {
            // From here down, the account and policy methods print the stack trace before
            // notifying; the earlier queue methods only notify.
            e.printStackTrace();
            notifyError(e, listener);
        }
	}
	
    /**
     * Logs the account for queueName out; only the queue name identifies what to log out.
     */
    public static void userLogout(Device device, String queueName, final IDlnaQueryListener listener){
        try {
            Service service = DlnaServiceProvider.ServiceScanner.getPlayQueueService(device);
            if(service == null){
                notifyError(new Exception("getUserLogout Error"), listener);
                return;
            }
            // Result and failure reach the same listener that the caller passed in, captured by
            // the anonymous class.
            GetUserLogoutTask userLogoutTask = new GetUserLogoutTask(service, queueName) {
                
                @Override
                public void success(ActionInvocation invocation) {
                    notifyResult(invocation.getOutputMap(), listener);
                }
                
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation,
                        String myMessage) {
                    notifyFailure("getUserLogout", operation, myMessage, listener);
                }
            };
            executeAction(userLogoutTask);
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(e, listener);
        }
    }
    
    /**
     * Fetches account information for queueName; the details come back as output-map entries for
     * the listener to read.
     */
    public static void getUserInfo(Device device, String queueName, final IDlnaQueryListener listener){
        try {
            Service service = DlnaServiceProvider.ServiceScanner.getPlayQueueService(device);
            if(service == null){
                // A missing service is reported under this label here, and failures below reuse
                // it.
                notifyError(new Exception("UserLoginTask Error"), listener);
                return;
            }
            GetUserInfoTask userInfoTask = new GetUserInfoTask(service, queueName) {
                
                @Override
                public void success(ActionInvocation invocation) {
                    notifyResult(invocation.getOutputMap(), listener);
                }
                
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation,
                        String myMessage) {
                    notifyFailure("UserLoginTask", operation, myMessage, listener);
                }
            };
            executeAction(userInfoTask);
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(e, listener);
        }
    }
    
    /**
     * Only queueName is sent, so the caller cannot choose the policy value through this method.
     */
    public static void setQueuePolicy(Device device, String queueName, final IDlnaQueryListener listener){
        try {
            Service service = DlnaServiceProvider.ServiceScanner.getPlayQueueService(device);
            if(service == null){
                notifyError(new Exception("setQueuePolicy Error"), listener);
                return;
            }
            SetQueuePolicy queuePolicyTask = new SetQueuePolicy(service, queueName) {
                
                @Override
                public void success(ActionInvocation invocation) {
                    notifyResult(invocation.getOutputMap(), listener);
                }
                
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation,
                        String myMessage) {
                    notifyFailure("setQueuePolicy", operation, myMessage, listener);
                }
            };
            executeAction(queuePolicyTask);
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(e, listener);
        }
    }
    
    /**
     * Needs nothing but the device; the Spotify list comes back in the output map for the listener
     * to parse.
     */
    public static void browseSpotifyList(Device device, final IDlnaQueryListener listener){
       
        try {
            Service service = DlnaServiceProvider.ServiceScanner.getPlayQueueService(device);
            if(service == null){
                notifyError(new Exception("BrowseSpotifyList Error"), listener);
                return;
            }
            
            BrowseSpotifyList brsSpotifyList = new BrowseSpotifyList(service) {
                
                @Override
                public void success(ActionInvocation invocation) {
                    notifyResult(invocation.getOutputMap(), listener); 
                }
                
                @Override
                public void failure(ActionInvocation invocation, UpnpResponse operation,
                        String myMessage) {
                    notifyFailure("BrowseSpotifyList", operation, myMessage, listener); 
                }
            };
            // Started like the others; a failure to start lands in the catch below, which prints
            // the stack trace and notifies the listener.
            executeAction(brsSpotifyList);
        } catch (Exception e) {
            e.printStackTrace();
            notifyError(e, listener);
        }
    }

	/**
	 * Unlike the anonymous callbacks above, this one reads its listener from a package-private
	 * field. The field has to be set before the action completes, or the notify helpers receive
	 * null.
	 */
	static final class GetQueueLoopModeCallback
		extends GetQueueLoopMode
	{
		// listener that receives the loop mode result
		IDlnaQueryListener listener;
  
		@Override
		public void failure(ActionInvocation invocation, UpnpResponse operation, String myMessage)
		{
			// The base failure handler is not called here, unlike the nested callback in
			// MediaManagerController.
			SampleDlnaQueryListener.notifyFailure("GetQueueLoopMode", operation, myMessage, this.listener);
		}
  
		@Override
		public void success(ActionInvocation invocation)
		{
			// The whole output map, holding the loop mode, is handed over unparsed.
			SampleDlnaQueryListener.notifyResult(invocation.getOutputMap(), this.listener);
		}
	}

	/**
	 * Same field-based pattern for fetching user favorites; the listener field must be assigned
	 * before the task completes.
	 */
	static final class GetUserFavoritesCallback
		extends GetUserFavoritesTask
	{
		// listener that receives the favorites result
		IDlnaQueryListener listener;
  
		@Override
		public void success(ActionInvocation invocation)
		{
			// Only the listener is notified; no base success handling runs before it.
			SampleDlnaQueryListener.notifyResult(invocation.getOutputMap(), this.listener);
		}
  
		@Override
		public void failure(ActionInvocation invocation, UpnpResponse operation, String myMessage)
		{
			// The failure label starts with a lowercase letter, unlike most other labels in this
			// class, so listeners that match on the label must use this exact spelling.
			SampleDlnaQueryListener.notifyFailure("getUserFavorites", operation, myMessage, this.listener);
		}
	}
}
