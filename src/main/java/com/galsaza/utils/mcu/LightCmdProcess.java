/*
 * Parses one light command string from the MCU into a fresh MCUYZHCommandStatus and passes it to
 * MenuSlideInstaller's notifyYouzhuanMcu.
 */
package com.galsaza.utils.mcu;

import com.galsaza.model.menuslide.MenuSlideInstaller;
import com.galsaza.utils.mcu.youzhuan.MCUYZHCommandIDEnum;
import com.galsaza.utils.mcu.youzhuan.MCUYZHCommandStatus;

public  class LightCmdProcess {

	//MCU+PAS+LIGHT-100&
    public static void parseLightCommand(String command) {
        if (command == null) {
                return;
        }

        if (command.length() > 0) {
                MCUYZHCommandStatus status = null;
                // For "MCU+PAS+LIGHT-100&" this yields ["LIGHT", "100&"]; any other part count is
                // ignored.
                String[] sts = command.replace("MCU+PAS+", "").split("-");
                if (sts.length == 2) {
                        status = new MCUYZHCommandStatus();
                        String pref = sts[0];
                        String sufa = sts[1];
                        sufa = sufa.replace("&", "");

                        if (pref.trim().toUpperCase().equals("LIGHT")) {
                                status.commandId = MCUYZHCommandIDEnum.CMD_LIGHT;
                                // A non-numeric level throws NumberFormatException, which is not
                                // caught here; a level above 0 means on, 0 or less means off.
                                status.level = Integer.parseInt(sufa);

                                if (status.level > 0) {
                                        status.on = true;
                                } else {
                                        status.on = false;
                                }
                        }
                        if (pref.trim().toUpperCase().equals("LIGHTSTYLE")) {
                                status.commandId = MCUYZHCommandIDEnum.CMD_LIGHTSTYLE;
                                status.lightStyle = sufa;
                        }
                        // The status is sent even when the prefix is neither LIGHT nor LIGHTSTYLE,
                        // leaving its commandId as constructed.
                        MenuSlideInstaller.getInstance().notifyYouzhuanMcu(status);
                        
                }
        }
    }

}
