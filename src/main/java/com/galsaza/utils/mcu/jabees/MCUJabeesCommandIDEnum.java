package com.galsaza.utils.mcu.jabees;

public enum MCUJabeesCommandIDEnum {
}
