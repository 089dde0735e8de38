package com.galsaza.utils.mcu.loogwood;

import java.io.Serializable;

/**
 * Last values the Loogwood MCU reported, and which one changed last (commandId).
 */
public class MCUCommandStatus implements Serializable {
    /**
     * Every field starts set, the strings empty rather than null.
     */
    public MCUCommandIDEnum commandId = MCUCommandIDEnum.CMD_UNKNOWN;
    public String key = "";
    public String mst = "";
    public String ltg = "";
    public String ch1 = "";
    public String ch2 = "";
    public String ch3 = "";
    public String rgb = "";
}
