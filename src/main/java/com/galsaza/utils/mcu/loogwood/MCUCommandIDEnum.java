package com.galsaza.utils.mcu.loogwood;

public enum MCUCommandIDEnum {
}
