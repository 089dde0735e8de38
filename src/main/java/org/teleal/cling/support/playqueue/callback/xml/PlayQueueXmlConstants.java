/*
 * Holds the queue XML default quality, high definition, in a mutable static field.
 */
package org.teleal.cling.support.playqueue.callback.xml;

import org.teleal.cling.support.playqueue.callback.model.EQuality;

public class PlayQueueXmlConstants {
	
	public static EQuality defaultQuality = EQuality.HIGH_DEFINITION;
}
