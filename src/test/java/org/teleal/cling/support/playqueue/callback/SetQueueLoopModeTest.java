package org.teleal.cling.support.playqueue.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.teleal.cling.UpnpService;
import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.UDAServiceId;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.support.avtransport.callback.GetInfoEx;

/**
 * The project's own play-queue and transport callbacks, run through the UPnP control point against
 * the speaker stand-in on this machine: the speaker is found by a search, and the loop mode set on
 * its queue service is what its transport reports.
 */
public class SetQueueLoopModeTest {

	private static final String HOST = "127.0.0.5";
	private static final int PORT = 49231;
	private static UpnpService upnp;
	private static RemoteDevice kitchen;

	@BeforeClass
	public static void findSpeaker() throws Exception {
		speaker.SpeakerStandIn.main(new String[] {"--name", "Test Kitchen", "--host", HOST, "--port", "" + PORT});
		System.setProperty("upnp.search.unicast", HOST + ":" + PORT);
		upnp = new UpnpService();
		final CountDownLatch found = new CountDownLatch(1);
		final AtomicReference<RemoteDevice> device = new AtomicReference<RemoteDevice>();
		upnp.getRegistry().a(new DefaultRegistryListener() {
			@Override
			public void b(Registry registry, RemoteDevice d) {
				if ("Test Kitchen".equals(d.d().b())) {
					device.set(d);
					found.countDown();
				}
			}
		});
		upnp.getControlPoint().c();
		assertTrue("the stand-in answers the search", found.await(20, TimeUnit.SECONDS));
		kitchen = device.get();
	}

	@AfterClass
	public static void stop() {
		if (upnp != null) {
			upnp.shutdown();
		}
	}

	/** Runs a callback through the control point and waits for its answer; the message of a failure, or null. */
	private static String run(ActionCallback callback, CountDownLatch done, AtomicReference<String> failure) throws Exception {
		upnp.getControlPoint().a(callback);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		return failure.get();
	}

	@Test
	public void loopModeSetOnTheQueueIsReportedByTheTransport() throws Exception {
		Service queue = kitchen.a(ServiceId.a("urn:wiimu-com:serviceId:PlayQueue"));
		Service transport = kitchen.a(new UDAServiceId("AVTransport"));
		assertNotNull(queue);
		assertNotNull(transport);
		final CountDownLatch set = new CountDownLatch(1);
		final AtomicReference<String> setFailure = new AtomicReference<String>();
		assertEquals(null, run(new SetQueueLoopMode(queue, 2) {
			@Override
			public void a(ActionInvocation invocation) {
				set.countDown();
			}

			@Override
			public void a(ActionInvocation invocation, UpnpResponse response, String msg) {
				setFailure.set(msg);
				set.countDown();
			}
		}, set, setFailure));
		final CountDownLatch got = new CountDownLatch(1);
		final AtomicReference<String> getFailure = new AtomicReference<String>();
		final AtomicReference<Object> loopMode = new AtomicReference<Object>();
		assertEquals(null, run(new GetInfoEx(transport) {
			@Override
			public void a(ActionInvocation invocation) {
				loopMode.set(invocation.getOutput("LoopMode").getValue());
				got.countDown();
			}

			@Override
			public void a(ActionInvocation invocation, UpnpResponse response, String msg) {
				getFailure.set(msg);
				got.countDown();
			}
		}, got, getFailure));
		assertEquals("2", String.valueOf(loopMode.get()));
	}
}
