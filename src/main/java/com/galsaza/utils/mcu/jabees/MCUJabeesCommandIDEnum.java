package com.galsaza.utils.mcu.jabees;

/**
 * Commands of the Jabees MCU: light level and RGB colour.
 */
public enum MCUJabeesCommandIDEnum {
    /**
     * Declaration order fixes ordinal(), so new commands go after CMD_RGB.
     */
    CMD_LIGHT,
    CMD_RGB
}
