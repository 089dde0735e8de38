// Stands in for the DNS-SD library com.github.druk:rxdnssd (not served by a registry). This is a
// plain stand-in: a real DNS-SD browse needs the library's native mDNSResponder or the system
// daemon, and no served package (JmDNS/javax DNS-SD neither) brings one, so a browse keeps its
// listener until it is closed and finds no service. Speakers are still found over SSDP.
package com.github.druk.rxdnssd;

import java.io.Closeable;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public abstract class RxDnssdCommon implements RxDnssd {
	private final Set<BrowseListener> browsing = new CopyOnWriteArraySet<BrowseListener>();

	@Override
	public Closeable browse(String regType, String domain, final BrowseListener listener) {
		browsing.add(listener);
		return new Closeable() {
			@Override
			public void close() {
				browsing.remove(listener);
			}
		};
	}
}
