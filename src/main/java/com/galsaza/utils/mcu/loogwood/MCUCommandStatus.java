package com.galsaza.utils.mcu.loogwood;

public class MCUCommandStatus {
}
