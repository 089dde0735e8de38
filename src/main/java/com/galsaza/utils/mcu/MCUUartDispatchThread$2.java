package com.galsaza.utils.mcu;

/**
 * Writes the command bytes as they are, with no 20-byte header.
 */
class MCUUartDispatchThread$2 implements Runnable {
	String command;
	MCUUartDispatchThread owner;
	@Override
	public void run() {
		if (owner.channel != null)
			owner.writeRaw(owner.channel, command);
	}
	
}
