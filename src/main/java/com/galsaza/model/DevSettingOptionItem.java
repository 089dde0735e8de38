/*
 * Describes one option in a device settings list. optionType holds one of the byte codes declared
 * here and defaults to NONE. The record also carries an int value, display text, and selected and
 * enabled flags, which default to false and true.
 */
package com.galsaza.model;

import java.io.Serializable;

public class DevSettingOptionItem implements Serializable
{
    /**
     * The cast makes this -1 as a Java byte, which keeps it apart from ZERO through TWELVE and
     * FIFTY.
     */
    public static final byte NONE = (byte) 0xFF;

    public static final byte ZERO = 0;
    public static final byte ONE = 1;
    public static final byte TWO = 2;
    public static final byte THREE = 3;
    public static final byte FOUR = 4;
    public static final byte FIVE = 5;
    public static final byte SIX = 6;
    public static final byte SEVEN = 7;
    public static final byte EIGHT = 8;
    public static final byte NINE = 9;
    public static final byte TEN = (byte) 0x0A;
    public static final byte ELEVEN = (byte) 0x0B;
    public static final byte TWELVE = (byte) 0x0C;

    public static final byte FIFTY = (byte) 0x32;

    public byte optionType = NONE;
    public int intValue = 0;
    public String text = "";
    public boolean selected = false;
    public boolean enabled = true;
}
