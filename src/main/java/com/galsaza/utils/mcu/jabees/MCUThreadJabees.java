/*
 * Controls a light over the MCU dispatch connection. Sender methods format commands through
 * IMCUUtils and pass them to send, and connecting triggers a status query. Replies are parsed into
 * the single status object, which is then handed to MenuSlideInstaller.
 */
package com.galsaza.utils.mcu.jabees;

import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.utils.mcu.MCUDispatchThread;

/**
 * MCU 灯光控制
 *
 */
public class MCUThreadJabees extends MCUDispatchThread implements IMCUJabees {
	MCUJabeesCommandStatus status = new MCUJabeesCommandStatus();

	public MCUThreadJabees(String host, String ip, int port) {
		super(host, ip, port);
	}
	
	public MCUJabeesCommandStatus getStatus() {
		return status;
	}

	/**
	 * 开灯
	 */
	public void sendOn() {
		send(IMCUUtils.buildLightCommand("on"));
	}
	
	/**
	 * 关灯
	 */
	public void sendOff() {
		send(IMCUUtils.buildLightCommand("off"));
	}
	
	/**
	 * 灯光等级
	 */
	public void setLevel(int level) {
		// Negative levels clamp to 0, and other levels are zero-padded to three digits, so 5 is
		// sent as light-005&.
		String cmd = String.format("%03d", (level<0)?0:level);
		send(IMCUUtils.buildLightCommandCopy(cmd));
	}
	
	/**
	 * RGB
	 */
	public void setRgb(int rgb) {
		send(IMCUUtils.buildRgbCommand(rgb));
	}
	
	public void queryStatus() {
		send(IMCUUtils.buildLightGetCommand());
	}
	
	@Override
	public void onConnected() {
		super.onConnected();
		queryStatus();
	}
	
	@Override
	public void onReceive(String msg) {
		super.onReceive(msg);
		if (msg == null || msg.length() <= 0) return;
		// After the prefix is stripped, a reply like light-080& splits into light and 080&.
		// Replies with any other number of dash-separated parts are ignored.
		msg = msg.replace("MCU+PAS+", "");
		String[] cmds = msg.split("-");
		if (cmds.length != 2) return;
		MCUJabeesCommandStatus cmd = getStatus();
		String cmdName = cmds[0].trim().toUpperCase();
		cmds[1] = cmds[1].replace("&", "");
		if (cmdName.equals("light".toUpperCase())) {
			cmd.commandId = MCUJabeesCommandIDEnum.CMD_LIGHT;
			// The value must be numeric for parseInt. A level of 0 or below marks the light off.
			cmd.level = Integer.parseInt(cmds[1]);
			if (cmd.level > 0) {
				cmd.on = true;
			} else {
				cmd.on = false;
			}
		}
		if (cmdName.equals("lightrgb".toUpperCase())) {
			cmd.commandId = MCUJabeesCommandIDEnum.CMD_RGB;
			cmd.rgb = cmds[1];
		}
		// The same status object is passed on every call, including when neither command name
		// matched.
		MenuSlideInstaller.getInstance().notifyJabeesMcu(cmd);
	}
}
