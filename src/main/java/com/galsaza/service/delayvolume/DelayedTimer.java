/*
 * Throttle gate: isReady returns true on its first call; after that it returns false while
 * pending, and otherwise true only once more than delayMillis has passed since the last mark().
 * For example, with a 150 ms delay and a mark at time t, it is ready from t+151. reset() sets the
 * mark to 0, so the next check is ready unless pending is set again.
 */
package com.galsaza.service.delayvolume;

import java.io.Serializable;

public class DelayedTimer implements Serializable {

	private long delayMillis;

	private long lastMarkTime = 0;
	private long resetTime = 0;
	public boolean pending = false;

	private boolean firstCall = true;

	public DelayedTimer(long delayMillis) {
		this.delayMillis = delayMillis;

		firstCall = true;
		
	}

	public synchronized void mark() {
		lastMarkTime = System.currentTimeMillis();
	}
	
	public synchronized void setPending (boolean pnd) {
		this.pending = pnd;
		
	}
	
	public synchronized boolean isPending() {
		return pending;
	}

	public synchronized void reset() {
		lastMarkTime = 0;
		pending = false;
	}

	public boolean isReady() {
		if (firstCall) {
			firstCall = false;
			return true;
		}
		
		if (pending) {
			return false;
		} 
		else if (System.currentTimeMillis() - lastMarkTime > delayMillis) {
            return true;
		}
		return false;
	}
}
