/*
 * Stores a device build date string in the private "pf_builddate" preferences file, under a key
 * made from the network SSID. A null or blank date is ignored and leaves any earlier value in
 * place.
 */
package com.galsaza.db;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalDeviceBuildDate
{
    public static void saveBuildDate(Context context, String ssid, String buildDate)
    {
        if (buildDate == null || buildDate.trim().length() == 0)
        {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("pf_builddate", Context.MODE_PRIVATE);
        // commit writes synchronously; for example, ssid " Home " is stored under the key
        // "HomeBuildDate".
        prefs.edit().putString(buildPrefKey(ssid), buildDate).commit();
    }

    private static String buildPrefKey(String ssid)
    {
        // Calls trim on ssid, so ssid must not be null.
        return ssid.trim() + "BuildDate";
    }
}
