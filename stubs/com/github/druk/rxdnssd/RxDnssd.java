// Stands in for the DNS-SD library com.github.druk:rxdnssd (not served by a registry): only the
// browse that the app's BonjourBrowser uses, with a plain listener instead of RxJava observables.
package com.github.druk.rxdnssd;

import java.io.Closeable;

public interface RxDnssd {

	/** Hears the services of one browse, already resolved to host, port and TXT records. */
	interface BrowseListener {
		void serviceFound(BonjourService service);

		void serviceLost(BonjourService service);
	}

	/** Starts browsing for regType (e.g. "_linkplay._tcp") in domain; closing the result stops it. */
	Closeable browse(String regType, String domain, BrowseListener listener);
}
