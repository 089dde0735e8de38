// Stands in for com.github.druk:rxdnssd's embedded-daemon variant (not served by a registry); see RxDnssdCommon.
package com.github.druk.rxdnssd;

public class RxDnssdEmbedded extends RxDnssdCommon {
}
