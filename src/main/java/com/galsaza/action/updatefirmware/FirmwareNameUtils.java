/*
 * Normalizes a firmware version name. Null becomes "10.10.10". Otherwise the text is lowercased,
 * every "wiimu" is removed, and one leading "." or "-" is dropped, so "WiiMu-4.2" becomes "4.2".
 */
package com.galsaza.action.updatefirmware;

public class FirmwareNameUtils {
    public static String normalize(String versionName) {
        if (versionName == null)
            return "10.10.10";

        String version = versionName.toLowerCase();
        if (version.contains("wiimu"))
            version = version.replace("wiimu", "");

        if (version.length() > 1) {
            if (version.startsWith(".") || version.startsWith("-"))
                version = version.substring(1);
        }
        return version;
    }
}
