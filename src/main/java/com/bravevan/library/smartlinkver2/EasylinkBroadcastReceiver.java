/*
 * Bridges a provisioning run to the app. LinkTask starts a timer that repeatedly asks the executor
 * to send a header, forwards the controller's events to the receiver's listener, and then starts
 * the controller's search. When an "easy link successful" broadcast carries IP and UUID extras,
 * onReceive unregisters the receiver and hands them to the running LinkTask. That task stops
 * everything, notifies the device over HTTP in the background and reports completion.
 */
package com.bravevan.library.smartlinkver2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.InputStream;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class EasylinkBroadcastReceiver extends BroadcastReceiver {
	/**
	 * unregisterSelf unregisters only while this is true and then clears it, so a repeated call
	 * does nothing.
	 */
	boolean registered = false;
	/**
	 * Set by LinkTask.run; while it is null, a success broadcast unregisters the receiver but
	 * reports nothing.
	 */
	private LinkTask linkTask;

	private void unregisterSelf(Context context) {
		if (registered) {
			context.unregisterReceiver(this);
			registered = false;
		}

	}

	OnLinkingListener listener;

	public EasylinkBroadcastReceiver() {

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent must carry an action, since getAction is dereferenced directly; a success
		// broadcast missing either extra leaves the receiver registered.
		if (intent.getAction().equals("easy link successful")) {

			if (intent.hasExtra("IP") && intent.hasExtra("UUID")) {
				unregisterSelf(context);
				String ip = intent.getStringExtra("IP");
				String uuid = intent.getStringExtra("UUID");
				if (linkTask != null) {
					linkTask.reportLinkCompleted(ip, uuid);
				}
			}
		}
	}

	/**
	 * When null, timer ticks send nothing.
	 */
	IEasylinkSearchExecutor executor = null;

	/**
	 * when report completed, stop timer and stop link search manually. also
	 * report callback.
	 * 
	 */
	class LinkTask implements Runnable {
		/**
		 * run dereferences controller and receiver, so both must be assigned before it runs;
		 * useContext selects which beginSearch is called.
		 */
		EasyLinkController controller;
		private Context context;

		public Context getContext() {
			return context;
		}

		EasylinkBroadcastReceiver receiver;
		private String password;
		Timer timer;
		private boolean useContext;

		/**
		 * controller.stopSearch fires onStop through the listener installed in run, which forwards
		 * it to the receiver's listener.
		 */
		private void stopTasks() {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			if (controller != null) {
				controller.stopSearch();
			}
		}

		/**
		 * The HTTP stop request runs on its own thread, so onLinkCompleted is reported without
		 * waiting; the reply, from a single read of up to 100 bytes, is only logged.
		 */
		public void reportLinkCompleted(final String ip, final String uuid) {
			stopTasks();
			final String url = "http://" + ip
					+ "/httpapi.asp?command=EasyLinkResponseStop";
			new Thread() {
				public void run() {
					try {
						InputStream inputStream = new URL(url).openStream();
						byte[] data = new byte[100];
						inputStream.read(data);
						inputStream.close();

						System.err
								.println("sending EasyLinkHeader onCompleted-----report IP "
										+ ip + ", stop:" + new String(data));
					} catch (Exception e) {
						e.printStackTrace();
					}

				};
			}.start();
			System.out.println("sending EasyLinkHeader parse ok all-----"
					+ "stopSearchAndCheckUpnp");
			if (receiver.listener != null) {
				receiver.listener.onLinkCompleted(ip, uuid);
			}
		}

		@Override
		public void run() {
			receiver.linkTask = this;
			if (timer == null) {
				timer = new Timer();
			}
			// Fires at once and then every 4000 ms; it cancels itself when the controller is not
			// searching and duration exceeds 2000, and otherwise asks the executor for a header.
			timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					if (!controller.isSearching()
							&& controller.getDuration() > 2000) {
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
					} else {
						receiver.sendEasyLinkHeader();
					}
				}
			}, 0, 4000);
			// Installed before beginSearch so that onStart and the first onProgress are forwarded;
			// it replaces any listener set on the controller earlier.
			controller.setOnLinkingListener(new OnLinkingListener() {

				@Override
				public void onStop() {
					if (timer != null) {
						timer.cancel();
						timer = null;
					}
					if (receiver.listener != null) {
						receiver.listener.onStop();
					}
				}

				@Override
				public void onStart() {
					if (receiver.listener != null) {
						receiver.listener.onStart();
					}
				}

				@Override
				public void onProgress(int cur, int total) {
					if (receiver.listener != null) {
						receiver.listener.onProgress(cur, total);
					}
				}

				@Override
				public void onSendFailure(Exception exception) {
					if (receiver.listener != null) {
						receiver.listener.onSendFailure(exception);
					}
				}

				@Override
				public void onTimeout() {
					if (receiver.listener != null) {
						receiver.listener.onTimeout();
					}
				}

				@Override
				public void onLinkCompleted(String ip, String uuid) {
					if (receiver.listener != null) {
						receiver.listener.onLinkCompleted(ip, uuid);
					}
				}
			});
			// Only exceptions from the Context path are caught; they stop the timer and reach the
			// listener as onTimeout.
			if (!useContext) {
				controller.beginSearch(password);
			} else {
				try {
					controller.beginSearch(getContext(), password);
				} catch (Exception e) {
					stopTasks();
					if (receiver.listener != null) {
						receiver.listener.onTimeout();
					}
				}
			}
		}
	}

	private void sendEasyLinkHeader() {
		if (executor != null) {
			System.err.println("sending EasyLinkHeader entry-----");
			executor.sendHeader();
		}
	}
}
