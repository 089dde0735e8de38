// Stands in for com.github.druk:rxdnssd's system-daemon variant (not served by a registry); see
// RxDnssdCommon: the context would bind the system daemon, which this stand-in does not reach.
package com.github.druk.rxdnssd;

import android.content.Context;

public class RxDnssdBindable extends RxDnssdCommon {

	public RxDnssdBindable(Context context) {
	}
}
