package com.baidu.duer.smartmate.proxy.bean;

/**
 * 设备位置。
 */
public class LocationMessage {
    /**
     * Null until set. The latitude and longitude mean little without knowing which system they
     * use.
     */
    private GeoCoordinateSystem geoCoordinateSystem;
    /**
     * 0.0 when unset, which cannot be told apart from a real zero coordinate.
     */
    private double latitude;
    private double longitude;

    /**
     * WGS84 is the GPS system, GCJ02 the Chinese offset system, and BD09LL Baidu's further-offset
     * latitude/longitude.
     */
    public enum GeoCoordinateSystem {
        WGS84, GCJ02, BD09LL
    }

    public GeoCoordinateSystem getGeoCoordinateSystem() {
        return geoCoordinateSystem;
    }

    public void setGeoCoordinateSystem(GeoCoordinateSystem geoCoordinateSystem) {
        this.geoCoordinateSystem = geoCoordinateSystem;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
