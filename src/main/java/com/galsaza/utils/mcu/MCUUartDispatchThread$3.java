package com.galsaza.utils.mcu;

/**
 * Reads and handles one packet from the owner's channel if one is set.
 */
class MCUUartDispatchThread$3 implements Runnable {

	MCUUartDispatchThread owner;
	@Override
	public void run() {
		if (owner.channel != null)
			owner.readChannel(owner.channel);
	}
	
}
