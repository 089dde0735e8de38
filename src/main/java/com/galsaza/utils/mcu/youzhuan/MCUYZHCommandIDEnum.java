package com.galsaza.utils.mcu.youzhuan;

/**
 * Commands of the YouZhuan MCU: light level and light style.
 */
public enum MCUYZHCommandIDEnum {
    /**
     * Declaration order fixes ordinal(), so new commands go after CMD_LIGHTSTYLE.
     */
    CMD_LIGHT,
    CMD_LIGHTSTYLE
}
