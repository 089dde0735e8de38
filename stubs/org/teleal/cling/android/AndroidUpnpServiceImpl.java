// Stands in for the UPnP library's (cling) Android service that runs the control point; bound through its Binder.
package org.teleal.cling.android;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.teleal.cling.UpnpService;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

public class AndroidUpnpServiceImpl extends Service {
	private static volatile int searchIntervalSeconds;

	protected UpnpService upnpService;
	protected Binder binder = new LocalBinder();
	private ScheduledFuture<?> periodicSearch;

	/** Seconds between repeated searches while the service runs; 0 or less searches only when asked. */
	public static void setSearchIntervalSeconds(int seconds) {
		searchIntervalSeconds = seconds;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		upnpService = new UpnpService();
		int interval = searchIntervalSeconds;
		// Cling has no such setting, and its service never searches by itself; here searches can
		// repeat on a timer.
		if (interval > 0) {
			periodicSearch = upnpService.getTimer().scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					upnpService.getControlPoint().search();
				}
			}, interval, interval, TimeUnit.SECONDS);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		if (periodicSearch != null) periodicSearch.cancel(false);
		upnpService.shutdown();
		super.onDestroy();
	}

	protected class LocalBinder extends Binder implements AndroidUpnpService {
		@Override
		public Registry getRegistry() {
			return upnpService.getRegistry();
		}

		@Override
		public ControlPoint getControlPoint() {
			return upnpService.getControlPoint();
		}
	}
}
