package com.galsaza.utils.mcu.youzhuan;

public enum MCUYZHCommandIDEnum {
}
