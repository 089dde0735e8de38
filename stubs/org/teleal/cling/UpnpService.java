// Stands in for the UPnP library's (cling) service core: one registry, control point and router on this machine's sockets.
package org.teleal.cling;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.transport.Router;

/**
 * In cling this is an interface; here it is a class that also hands out its thread pools.
 */
public class UpnpService {
	private final ExecutorService executor;
	private final ScheduledExecutorService timer;
	private final Registry registry;
	private final Router router;
	private final ControlPoint controlPoint;

	public UpnpService() {
		final AtomicInteger n = new AtomicInteger();
		ThreadFactory daemons = new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "upnp-" + n.incrementAndGet());
				t.setDaemon(true);
				return t;
			}
		};
		executor = Executors.newCachedThreadPool(daemons);
		timer = Executors.newSingleThreadScheduledExecutor(daemons);
		registry = new Registry(this);
		router = new Router(this);
		controlPoint = new ControlPoint(this);
		router.enable();
		registry.startMaintenance();
	}

	public Registry getRegistry() {
		return registry;
	}

	public ControlPoint getControlPoint() {
		return controlPoint;
	}

	/** The network transport. */
	public Router getRouter() {
		return router;
	}

	public ExecutorService getExecutor() {
		return executor;
	}

	public ScheduledExecutorService getTimer() {
		return timer;
	}

	public void shutdown() {
		controlPoint.shutdown();
		router.shutdown();
		timer.shutdownNow();
		executor.shutdownNow();
	}
}
