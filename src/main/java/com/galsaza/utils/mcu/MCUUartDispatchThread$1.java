package com.galsaza.utils.mcu;

/**
 * Writes one framed command through the owner's current channel if it has one.
 */
class MCUUartDispatchThread$1 implements Runnable {
	String command;
	MCUUartDispatchThread owner;
	@Override
	public void run() {
		if (owner.channel != null)
			owner.writeCommand(owner.channel, command);
	}
}
