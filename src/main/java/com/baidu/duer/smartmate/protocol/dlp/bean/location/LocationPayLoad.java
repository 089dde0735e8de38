package com.baidu.duer.smartmate.protocol.dlp.bean.location;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;
import com.google.gson.annotations.SerializedName;

/**
 * 设备位置（dlp.location Status）。
 */
public class LocationPayLoad extends Payload {
    /**
     * Names the datum of latitude and longitude; the values are not converted here.
     */
    @SerializedName("geo_coordinate_system")
    private String geoCoordinateSystem;
    /**
     * Missing coordinates read as 0.0, which cannot be told apart from a real point.
     */
    private double latitude;
    private double longitude;

    public String getGeoCoordinateSystem() {
        return geoCoordinateSystem;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
