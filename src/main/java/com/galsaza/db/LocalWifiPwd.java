/*
 * Saves and looks up Wi-Fi passwords in the private "wifipwd" preferences file, using the SSID
 * exactly as given as the key, with no trimming. savePassword commits synchronously, and
 * getPassword returns null for an SSID that was never saved.
 */
package com.galsaza.db;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalWifiPwd
{
    private SharedPreferences prefs = null;

    public LocalWifiPwd(Context context)
    {
        this.prefs = context.getSharedPreferences("wifipwd", Context.MODE_PRIVATE);
    }

    public void savePassword(String ssid, String pwd)
    {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(ssid, pwd);
        editor.commit();
    }

    public String getPassword(String ssid)
    {
        return this.prefs.getString(ssid, null);
    }
}
