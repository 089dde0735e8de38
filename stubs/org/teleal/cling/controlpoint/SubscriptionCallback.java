// Stands in for the UPnP library's (cling) GENA subscription callback: SUBSCRIBE, renewal, NOTIFY events, UNSUBSCRIBE.
package org.teleal.cling.controlpoint;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.gena.CancelReason;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.message.UpnpResponse;
import org.teleal.cling.model.meta.Service;
import org.teleal.cling.transport.Router;
import org.teleal.cling.transport.impl.HttpSupport;
import org.w3c.dom.Element;

/** An ActionCallback only so that callers can hand it to the same execute method; run() subscribes. */
public abstract class SubscriptionCallback extends ActionCallback {
	/**
	 * Cling's SubscriptionCallback is a plain Runnable and does not extend ActionCallback.
	 */
	private static final Logger log = Logger.getLogger(SubscriptionCallback.class.getName());
	private static final AtomicInteger counter = new AtomicInteger();
	private static final Set<SubscriptionCallback> active = ConcurrentHashMap.newKeySet();

	protected final Service service;
	private final GENASubscription subscription;
	private final String path = "/gena/" + counter.incrementAndGet();
	private ScheduledFuture<?> renewal;
	private boolean ended;

	protected SubscriptionCallback(Service service) {
		this(service, 1800);
	}

	protected SubscriptionCallback(Service service, int requestedDurationSeconds) {
		super(null);
		this.service = service;
		this.subscription = new GENASubscription(service, requestedDurationSeconds);
	}

	/** Not an action: never called. */
	@Override
	public final void success(ActionInvocation invocation) {
	}

	@Override
	public final void failure(ActionInvocation invocation, UpnpResponse response, String defaultMsg) {
	}

	public GENASubscription getSubscription() {
		return subscription;
	}

	/** Subscribing failed; the response is null when no HTTP answer came. */
	protected abstract void failed(GENASubscription subscription, UpnpResponse responseStatus, Exception exception, String defaultMsg);

	/** The device accepted the subscription. */
	protected abstract void established(GENASubscription subscription);

	/** The subscription ended: unsubscribed (reason null) or its renewal failed. */
	protected abstract void ended(GENASubscription subscription, CancelReason reason, UpnpResponse responseStatus);

	/** An event came; its values are in subscription.getCurrentValues(). */
	protected abstract void eventReceived(GENASubscription subscription);

	/** Events were lost before the one about to be received. */
	protected abstract void eventsMissed(GENASubscription subscription, int numberOfMissedEvents);

	@Override
	public synchronized void run() {
		// Without a control point this throws NullPointerException, whereas cling throws
		// IllegalStateException first.
		final Router router = getControlPoint().getUpnpService().getRouter();
		URL eventURL = service == null ? null : service.getEventSubURL();
		if (eventURL == null) {
			failed(subscription, null, null, "Error: the service has no event URL");
			return;
		}
		router.addEventHandler(path, new Router.EventHandler() {
			@Override
			public void onEvent(Map<String, String> headers, String body) {
				event(headers, body);
			}
		});
		try {
			Map<String, String> h = new LinkedHashMap<String, String>();
			h.put("CALLBACK", "<" + router.callbackURL(eventURL, path) + ">");
			h.put("NT", "upnp:event");
			h.put("TIMEOUT", "Second-" + subscription.getRequestedDurationSeconds());
			HttpSupport.Message m = HttpSupport.exchange(HttpSupport.connect(eventURL), "SUBSCRIBE", eventURL, h, null);
			String sid = m.headers.get("SID");
			if (m.statusCode() != 200 || sid == null) {
				router.removeEventHandler(path);
				failed(subscription, new UpnpResponse(m.statusCode(), m.statusMessage()), null,
						"Subscription failed: " + m.statusCode() + " " + m.statusMessage());
				return;
			}
			subscription.setSubscriptionId(sid.trim());
			subscription.setActualDurationSeconds(seconds(m.headers.get("TIMEOUT"), subscription.getRequestedDurationSeconds()));
		} catch (Exception e) {
			router.removeEventHandler(path);
			failed(subscription, null, e, "Subscription failed: " + e);
			return;
		}
		active.add(this);
		scheduleRenewal();
		established(subscription);
	}

	private static int seconds(String timeout, int fallback) {
		if (timeout == null) return fallback;
		String t = timeout.trim().toLowerCase();
		if (t.contains("infinite")) return 0;
		try {
			return Integer.parseInt(t.substring(t.indexOf('-') + 1).trim());
		} catch (RuntimeException e) {
			return fallback;
		}
	}

	private void scheduleRenewal() {
		int d = subscription.getActualDurationSeconds();
		if (d <= 0) return;
		long delay = Math.max(d / 2, 5);
		renewal = getControlPoint().getUpnpService().getTimer().schedule(new Runnable() {
			@Override
			public void run() {
				getControlPoint().getUpnpService().getExecutor().execute(new Runnable() {
					@Override
					public void run() {
						renew();
					}
				});
			}
		}, delay, TimeUnit.SECONDS);
	}

	private synchronized void renew() {
		if (ended) return;
		URL eventURL = service.getEventSubURL();
		UpnpResponse status = null;
		try {
			Map<String, String> h = new LinkedHashMap<String, String>();
			h.put("SID", subscription.getSubscriptionId());
			h.put("TIMEOUT", "Second-" + subscription.getRequestedDurationSeconds());
			HttpSupport.Message m = HttpSupport.exchange(HttpSupport.connect(eventURL), "SUBSCRIBE", eventURL, h, null);
			status = new UpnpResponse(m.statusCode(), m.statusMessage());
			if (m.statusCode() == 200) {
				subscription.setActualDurationSeconds(seconds(m.headers.get("TIMEOUT"), subscription.getRequestedDurationSeconds()));
				scheduleRenewal();
				return;
			}
		} catch (Exception e) {
			log.log(Level.FINE, "Renewal of " + subscription + " failed", e);
		}
		finish();
		ended(subscription, CancelReason.RENEWAL_FAILED, status);
	}

	/** Unsubscribes; the callback hears the end. */
	public synchronized void end() {
		if (ended) return;
		UpnpResponse status = null;
		if (subscription.getSubscriptionId() != null) {
			try {
				URL eventURL = service.getEventSubURL();
				Map<String, String> h = new LinkedHashMap<String, String>();
				h.put("SID", subscription.getSubscriptionId());
				HttpSupport.Message m = HttpSupport.exchange(HttpSupport.connect(eventURL), "UNSUBSCRIBE", eventURL, h, null);
				status = new UpnpResponse(m.statusCode(), m.statusMessage());
			} catch (Exception e) {
				log.log(Level.FINE, "UNSUBSCRIBE of " + subscription + " failed", e);
			}
		}
		finish();
		ended(subscription, null, status);
	}

	private void finish() {
		ended = true;
		active.remove(this);
		if (renewal != null) renewal.cancel(false);
		if (getControlPoint() != null) getControlPoint().getUpnpService().getRouter().removeEventHandler(path);
	}

	static void endAll() {
		for (SubscriptionCallback c : active) {
			c.end();
		}
	}

	/** A NOTIFY of this subscription: its sequence and the property values of its body. */
	private synchronized void event(Map<String, String> headers, String body) {
		if (ended) return;
		String sid = headers.get("SID");
		if (sid != null && subscription.getSubscriptionId() != null && !sid.trim().equals(subscription.getSubscriptionId())) return;
		long seq;
		try {
			seq = Long.parseLong(headers.get("SEQ").trim());
		} catch (RuntimeException e) {
			seq = subscription.getCurrentSequence() + 1;
		}
		Map<String, String> values = new LinkedHashMap<String, String>();
		try {
			Element root = HttpSupport.parseXml(body).getDocumentElement();
			for (Element property : HttpSupport.children(root, "property")) {
				for (Element v : HttpSupport.children(property, null)) {
					values.put(HttpSupport.localName(v), v.getTextContent());
				}
			}
		} catch (Exception e) {
			log.log(Level.FINE, "Unreadable event body", e);
			return;
		}
		long missed = subscription.receive(seq, values);
		if (missed > 0) eventsMissed(subscription, (int) missed);
		eventReceived(subscription);
	}

	@Override
	public String toString() {
		return "(SubscriptionCallback) " + subscription;
	}
}
