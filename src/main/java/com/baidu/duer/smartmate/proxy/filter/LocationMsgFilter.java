/*
 * Builds a LocationMessage from a location payload by copying latitude and longitude and
 * converting the coordinate-system string to the message's enum; a null payload gives null.
 */
package com.baidu.duer.smartmate.proxy.filter;

import android.text.TextUtils;

import com.baidu.duer.smartmate.protocol.dlp.bean.location.LocationPayLoad;
import com.baidu.duer.smartmate.proxy.bean.LocationMessage;

public class LocationMsgFilter {

    public static LocationMessage toLocationMessage(LocationPayLoad locationPayLoad) {
        LocationMessage locationMessage;
        if (locationPayLoad == null) {
            locationMessage = null;
        }
        else {
            locationMessage = new LocationMessage();
            // An empty or null system name is skipped and the field stays unset; any other value
            // must match an enum constant name exactly, case included, or valueOf throws
            // IllegalArgumentException.
            if (!TextUtils.isEmpty(locationPayLoad.getGeoCoordinateSystem())) {
                locationMessage.setGeoCoordinateSystem(LocationMessage.GeoCoordinateSystem.valueOf(
                        locationPayLoad.getGeoCoordinateSystem()));
            }
            locationMessage.setLatitude(locationPayLoad.getLatitude());
            locationMessage.setLongitude(locationPayLoad.getLongitude());
        }
        return locationMessage;

    }
}
