/*
 * Drives a light that is switched off two seconds after each connection. Commands take the form
 * MCU+PAS+LWD+DAF+, then a level, then an ampersand, and replies go only to the base class.
 */
package com.galsaza.utils.mcu.loogwood;

import com.galsaza.utils.mcu.MCUDispatchThread;
import com.galsaza.utils.mcu.MCUDispatchThreadPool;

/**
 * MCU 灯光控制
 *
 */
public class MCUThreadLoogwood extends MCUDispatchThread implements IMcuLoogwood {

	public MCUThreadLoogwood(String host, String ip, int port) {
		super(host, ip, port);
	}
	
	// 发送灭灯指令
	public void turnOffLight() {
		discard("000");
	}

	public void discard(String level) {
		send("MCU+PAS+LWD+DAF+" + level + "&");
	}
	
	@Override
	public void onConnected() {
		super.onConnected();
		// MCU连接上之后延迟2秒，控制灭灯
		MCUDispatchThreadPool.getExecutor().execute(new Thread() {
			@Override
			public void run() {
				try {
					sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				turnOffLight();
			}
		});
	}
	
	@Override
	public void onReceive(String msg) {
		super.onReceive(msg);
	}
}
