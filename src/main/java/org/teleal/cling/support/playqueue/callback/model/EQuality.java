package org.teleal.cling.support.playqueue.callback.model;

/**
 * Stream quality choices; the ordinal is what the queue XML and the saved setting carry.
 */
public enum EQuality {
	/**
	 * Ordinal 0. Since ordinals are what is carried, new values go at the end and existing ones
	 * keep their order.
	 */
	FLUENCY_DEFINITION,
	HIGH_DEFINITION,
	SUPER_DEFINITION,
	COMPRESS_DEFINITION
}
