/*
 * Reads the state of a light controller. On connect it asks for status. Each reply of the form
 * light-level& or lightstyle-style& updates the single shared status object, which is then passed
 * to MenuSlideInstaller.
 */
package com.galsaza.utils.mcu.youzhuan;

import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.utils.mcu.MCUDispatchThread;

/**
 * MCU 灯光控制
 * 
 *
 */
public class MCUThreadYouZhuan extends MCUDispatchThread implements IMCUYouZhuan {
	private final String tag = "MCU";
	MCUYZHCommandStatus status = new MCUYZHCommandStatus();

	public MCUThreadYouZhuan(String host, String ip, int port) {
		super(host, ip, port);
	}

	public MCUYZHCommandStatus getStatus() {
		return status;
	}

	public void queryStatus() {
		send("MCU+PAS+light-get&");
	}

	@Override
	public void onConnected() {
		super.onConnected();
		queryStatus();
	}

	@Override
	public void onReceive(String msg) {
		super.onReceive(msg);

		if (msg == null || msg.length() <= 0)
			return;
		// For example, MCU+PAS+lightstyle-002& becomes lightstyle and 002&, and the ampersand is
		// removed further down.
		msg = msg.replace("MCU+PAS+", "");
		String[] cmds = msg.split("-");
		if (cmds.length != 2)
			return;
		MCUYZHCommandStatus cmd = getStatus();
		String cmdName = cmds[0].trim().toUpperCase();
		cmds[1] = cmds[1].replace("&", "");
		if (cmdName.equals("LIGHT")) {
			cmd.commandId = MCUYZHCommandIDEnum.CMD_LIGHT;
			// A level above 0 marks the light on, and zero or below marks it off.
			cmd.level = Integer.parseInt(cmds[1]);
			if (cmd.level > 0) {
				cmd.on = true;
			} else {
				cmd.on = false;
			}
		}
		if (cmdName.equals("LIGHTSTYLE")) {
			cmd.commandId = MCUYZHCommandIDEnum.CMD_LIGHTSTYLE;
			cmd.lightStyle = cmds[1];
		}
		MenuSlideInstaller.getInstance().notifyYouzhuanMcu(cmd);
	}
}
