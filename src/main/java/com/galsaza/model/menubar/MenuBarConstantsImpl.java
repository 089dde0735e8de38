/*
 * Tests single bits of a MenuBar's feature words and converts device strings: parseHexMask turns
 * hex text into a 31-bit mask, and sourceIdOf maps a track source name to a numeric source id.
 * Each has*Feature method builds the mask 1 << key and reports whether that bit is set in its
 * word; a key of 32 or more always gives false. hasPlmFeature also requires a non-negative PLM
 * word and bit 19 of the low word.
 */
package com.galsaza.model.menubar;

import com.galsaza.model.menuslide.MenuSlideInstaller;

@SuppressWarnings("unused")
public class MenuBarConstantsImpl implements MenuBarConstants {

    /**
     * Package-private; hasLowFeatureFlag is the public method with the same test. For example, key
     * 3 gives tag 8, and featuresLow 0b1010 then yields true.
     */
    static boolean hasLowFeature(MenuBar menuBar, int key) {
        boolean ret = false;
        if (key < 32) {
            int tag = 1 << key;
            ret = ((menuBar.featuresLow & tag) == tag);
        }
        return ret;
    }

    public static boolean hasHighFeature(MenuBar menuBar, int key) {
        boolean ret = false;
        if (key < 32) {
            int tag = 1 << key;
            ret = ((menuBar.featuresHigh & tag) == tag);
        }
        return ret;
    }

    public static boolean hasPlmFeature(MenuBar menuBar, int key) {
        boolean ret = false;
        // PLM bits only count when bit 19 of the low features is set
        if (menuBar.featuresPlm >= 0 && key < 32 && hasLowFeature(menuBar, 19)) {
            int tag = 1 << key;
            ret = ((menuBar.featuresPlm & tag) == tag);
        }
        return ret;
    }

    public static boolean hasExtraFeature(MenuBar menuBar, int key) {
        boolean ret = false;
        if (key < 32) {
            int tag = 1 << key;
            ret = ((menuBar.featuresExtra & tag) == tag);
        }
        return ret;
    }

    public static boolean hasLowFeatureFlag(MenuBar menuBar, int key) {
        boolean ret = false;
        if (key < 32) {
            int tag = 1 << key;
            ret = ((menuBar.featuresLow & tag) == tag);
        }
        return ret;
    }

    public static boolean hasMainFeature(MenuBar menuBar, int key) {
        boolean ret = false;
        if (key < 32) {
            int tag = 1 << key;
            ret = ((menuBar.featuresMain & tag) == tag);
        }
        return ret;
    }

    /**
     * For example, "0x1F" becomes "1F" and then 31; the text "FFFFFFFF" parses to 4294967295 and
     * is masked to 2147483647.
     */
    public static long parseHexMask(String mask) {
        long l;
        try {
            mask = mask.replaceAll("^0[x|X]", "");
            mask = mask.replaceAll("\"", "");
            l = Long.parseLong(mask, 16);
        } catch (Exception e) {
            // Text that cannot be parsed, including null (whose replaceAll throws), yields this
            // fixed fallback mask instead of an exception.
            l = Long.parseLong("7ffffffe", 16);
        }
        // Keeps only the low 31 bits, so the result always lies between 0 and 2147483647.
        return l & Long.parseLong("7FFFFFFF", 16);
    }

    /**
     * The name is lowercased before it is compared, so "Bluetooth" maps to 2 and "Line-In" maps to
     * 1; null or any unlisted name returns the configure's default, -1. The songlist names map to
     * 9999 and 9998.
     */
    public static int sourceIdOf(String strSrc) {
        int idSrc = MenuSlideInstaller.getInstance().getMenuBarConfigure().defaultSource();
        if (strSrc != null) {
            String src = strSrc.toLowerCase();
            if (src.equals("line-in")) {
                idSrc = 1;
            } else if (src.equals("bluetooth")) {
                idSrc = 2;
            } else if (src.equals("secord_linein")) {
                idSrc = 8;
            } else if (src.equals("fm")) {
                idSrc = 7;
            } else if (src.equals("songlist-local")) {
                idSrc = 9999;
            } else if (src.equals("songlist-local_tf")) {
                idSrc = 9998;
            } else if (src.equals("optical")) {
                idSrc = 4;
            } else if (src.equalsIgnoreCase("external_usb")) {
                idSrc = 3;
            } else if (src.equalsIgnoreCase("RCA")) {
                idSrc = 5;
            } else if (src.equalsIgnoreCase("co-axial")) {
                idSrc = 6;
            } else if (src.equalsIgnoreCase("xlr")) {
                idSrc = 9;
            }
        }
        return idSrc;
    }

}
