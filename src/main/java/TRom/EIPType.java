package TRom;

import java.io.Serializable;

/**
 * Kind of server address a route is asked for; WUP is the address of the WUP request service.
 */
public final class EIPType implements Serializable {
    /**
     * Must stay declared before WUP: static fields initialise in order, and the constructor below
     * writes into this array.
     */
    private static EIPType[] __values = new EIPType[1];
    public static final int _WUP = 0;
    public static final EIPType WUP = new EIPType(0, _WUP, "WUP");
    private String __T = new String();
    private int __value;

    private EIPType(int index, int value, String str) {
        __T = str;
        __value = value;
        // Each constant registers itself at its index, and the array has one slot, so index 0 is
        // the only one that fits.
        __values[index] = this;
    }

    public int value() {
        return __value;
    }

    public final String toString() {
        return __T;
    }
}
