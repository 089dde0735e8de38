package com.galsaza.view.pagesdevconfig.bt_transmitter.data;

import java.io.Serializable;

/**
 * Common base of the Bluetooth transmitter data items, so they can be handed on in intents and
 * bundles like BTDiscoveryResultItem.
 */
public class BTDataInfoBase implements Serializable
{
	/**
	 * No state of its own; subclasses add the serialized fields.
	 */
	public BTDataInfoBase()
	{
		
	}
}
