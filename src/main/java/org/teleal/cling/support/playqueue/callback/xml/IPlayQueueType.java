/*
 * Constants for naming this phone's play queue lists, each made from an Android prefix plus a
 * suffix.
 */
package org.teleal.cling.support.playqueue.callback.xml;

import org.lanvalia.mediaserver.PhoneUUIDBuilder;

/**
 * For distinguishing play queue list names
 *
 */
public interface IPlayQueueType {
	
	/**
	 * Built once, when the interface is initialized, from the phone UUID, so every name below
	 * shares it.
	 */
	static final String androidPrefix = "Android_" + PhoneUUIDBuilder.getUUID();

	static final String remoteLocalName = androidPrefix + "_RemoteLocal";
	
	static final String tianTianName = androidPrefix + "天天动听";

	static final String ttpodSearchName = androidPrefix + "ttpod_search";
}
