/*
 * Updates the tb_alias_device rows whose devname equals the old name, storing the device's current
 * ssidName and name; if no row matches, the table is unchanged.
 */
package com.galsaza.action;

import android.database.sqlite.SQLiteDatabase;

import com.galsaza.app.WAApplication;
import com.galsaza.model.DeviceItem;

public class DeviceAliasAction {
    SQLiteDatabase database = WAApplication.instance.database;

    public void updateAliasDevice(String devname, DeviceItem deviceItem) {

        database.execSQL("update tb_alias_device set devssid=?,devname=? where devname=?",
                new Object[]{deviceItem.ssidName, deviceItem.name, devname});


    }

}
