/*
 * Immutable record of a timestamp plus latitude and longitude as doubles; the constructor sets all
 * three and getters expose them.
 */
package com.renvalor.gjdj.model;

public class GeoPoint {

    private long timestamp;
    private double latitude;
    private double longitude;

    public long getTimestamp() {
        return timestamp;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public GeoPoint(long timestamp, double latitude, double longitude) {
        this.timestamp = timestamp;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
