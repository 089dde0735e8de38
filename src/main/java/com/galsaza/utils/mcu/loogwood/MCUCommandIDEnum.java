package com.galsaza.utils.mcu.loogwood;

/**
 * Keys of the Loogwood MCU "MCU+PAS" messages; CMD_UNKNOWN for keys that notify nobody.
 */
public enum MCUCommandIDEnum {
    /**
     * Default commandId of MCUCommandStatus until a key is reported.
     */
    CMD_UNKNOWN,
    CMD_KEY,
    CMD_MST,
    CMD_LTG,
    CMD_CH1,
    CMD_CH2,
    CMD_CH3,
    CMD_RGB
}
